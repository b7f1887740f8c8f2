package resume;

import java.util.LinkedHashMap;
import java.util.Map;

/** The entries of a resume by field name; a template names each as ${name}. */
public class ResumeData {
    public final Map<String, String> fields = new LinkedHashMap<>();
}
