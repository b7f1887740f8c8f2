package wrappers

class InvalidInput: wrappers.InvalidInput()
