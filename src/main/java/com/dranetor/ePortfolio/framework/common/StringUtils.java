package com.dranetor.ePortfolio.framework.common;

import java.util.StringTokenizer;

/**
 * A collection of utility functions that operate on Strings.
 */
public final class StringUtils {
	
	
  /**
   * Replaces every occurrence of pattern. The scan resumes after each inserted arg, so an arg that
   * contains pattern is not replaced again: replace("a*b*", "*", "x") gives "axbx". A null source
   * returns null.
   */
  public static String replace (String source, String pattern, String arg) {
    if (source==null) return null;
    String result = source;
    int startIndex = source.indexOf(pattern);
    while(startIndex != -1) {
      // replace the remainder of the string (without the pattern
      // since we want "abc*.s" and have "*" replaced by "def"
      // giving "abcdef.s", not "abcdef*.s").
      result = result.substring(0, startIndex) +
        arg +
        result.substring(Math.min(startIndex + pattern.length(), result.length()));

      // advance to next pattern in the string.
      startIndex = startIndex + arg.length();
      // Stops once the scan position passes the end of the result.
      if (startIndex > result.length()) return result;
      startIndex = result.indexOf(pattern, startIndex);
    }

    return result;
  }

	/**
	 * Splits a given string into an array of its "tokens".
	 * @param source
	 * @param delim
	 * @return String[]
	 */
	public static String[] split(String source, String delim) {
		// Each character of delim is a separator, and consecutive separators yield no empty
		// tokens: split("a,,b;c", ",;") gives ["a", "b", "c"].
		StringTokenizer tokenizer = new StringTokenizer(source, delim);
		String[] dt = new String[tokenizer.countTokens()];
		for (int i = 0; tokenizer.hasMoreTokens(); i++) {
			dt[i] = tokenizer.nextToken();
		}
		return dt;
	}	
}
