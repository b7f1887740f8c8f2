package docviewer

/** A document screen of one opened document. */
abstract class DocFragment : BaseDocFragment()
