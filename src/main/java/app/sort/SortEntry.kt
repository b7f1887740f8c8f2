package app.sort

/** An entry that KindComparator 2 orders by [sortKey], the highest first; no key sorts first. */
class SortEntry(val sortKey: Long?)
