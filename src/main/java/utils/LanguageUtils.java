/*
 * Empty class with no fields or methods.
 */
package utils;

public class LanguageUtils {
}
