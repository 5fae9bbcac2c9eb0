/*
 * Builds every string of n distinct digits from 1 to 9 by extending each shorter string with each
 * unused digit, in ascending order: n=2 gives 72 strings and n=4 gives 3024.
 */
package the.mastermind.free;

import java.util.ArrayList;
import java.util.List;

public class CombinationGenerator {
	public static final String[] DIGITS = {"1","2","3","4","5","6","7","8","9"};

	public static List<String> generateCombinations(int n) {
		if (n > 1) {
			List<String> result = new ArrayList<String>();
			for (String prefix : generateCombinations(n - 1)) {
				result.addAll(appendDigits(prefix));
			}
			return result;
		} else {
			// Any n of 1 or less, including 0 or negative, gives the nine single digits.
			return appendDigits("");
		}
	}
	public static List<String> appendDigits(String prefix) {
		List<String> result = new ArrayList<String>();
		for (String digit : DIGITS) {
			if (prefix.indexOf(digit) < 0)
				result.add(prefix + digit);
		}
		return result;
	}
}
