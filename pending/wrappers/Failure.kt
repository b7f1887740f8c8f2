package wrappers

class Failure : wrappers.Failure()
