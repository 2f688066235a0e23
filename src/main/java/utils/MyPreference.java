package utils;

/**
 * HomeFragment keeps a field of this type and calls nothing on it, so it holds nothing.
 */
public class MyPreference {
}
