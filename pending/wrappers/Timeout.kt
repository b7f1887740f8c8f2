package wrappers

class Timeout : wrappers.Timeout()
