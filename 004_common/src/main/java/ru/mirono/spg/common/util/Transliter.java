package ru.mirono.spg.common.util;

/**
 * Транслитерация кириллицы латиницей (для полей платёжной формы банка, которые принимают только
 * латиницу). Прочие символы остаются как есть.
 */
public class Transliter {

	private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";

	private static final String[] LATIN = { "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n",
			"o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya" };

	/**
	 * @return текст латиницей, null для null
	 */
	public static String toTranslit(String text) {
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			int index = CYRILLIC.indexOf(Character.toLowerCase(c));
			if (index < 0) {
				result.append(c);
			} else if (Character.isUpperCase(c) && LATIN[index].length() > 0) {
				result.append(Character.toUpperCase(LATIN[index].charAt(0))).append(LATIN[index].substring(1));
			} else {
				result.append(LATIN[index]);
			}
		}
		return result.toString();
	}
}
