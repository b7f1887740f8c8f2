package resource

/** A loaded glide resource of any type. */
typealias ResourceHolder = com.bumptech.glide.load.engine.Resource<*>
