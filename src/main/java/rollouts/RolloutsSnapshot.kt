package rollouts

/** The feature rollouts active at one time, by rollout id and the variant this app is in. */
class RolloutsSnapshot(val rollouts: Map<String, String>)
