package graph

/** The HTTP method of a graph request. */
enum class RequestMethod { GET, POST, DELETE }
