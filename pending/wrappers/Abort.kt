package wrappers

class Abort: wrappers.Abort()
