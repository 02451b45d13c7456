/*
 * Annotation shape kinds. AnnotationInfo writes these names in lower case and parses them
 * regardless of case.
 */
package oracle.webcenter.sync.data;

public enum AnnotationType {
    PUSHPIN, PEN, HIGHLIGHTER, ELLIPSE, RECTANGLE
}
