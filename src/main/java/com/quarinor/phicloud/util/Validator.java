/*
 * Provides static input checks for phone numbers, passwords, digit strings, file names and
 * XML-legal text. isValidPassword shows a toast naming the first rule that fails; the other checks
 * only return a boolean. Each check compiles its pattern anew on every call.
 */
package com.quarinor.phicloud.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator
{
	public static final String ALPHANUMERIC_REGEX = "^[A-Za-z0-9]+$";
	
	public static boolean isPhoneNumber(String phoneNumber)
	{
		// The first alternative already accepts any "1" followed by two digits, so in effect any
		// 11-digit string starting with 1 matches. For example, "13812345678" matches and
		// "23812345678" does not.
		String match = "^((1[0-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(match);
		Matcher matcher = p.matcher(phoneNumber);
		return matcher.matches();
	}
	
	/**
	 * 检验密码合法性
	 */
	public static boolean isValidPassword(String password)
	{
		// Length must be 6 to 14 inclusive. "abc12" (5 characters) is rejected here before any
		// other rule is checked.
		if (password.length() < 6 || password.length() > 14)
		{
			ToastUtils.showShortToast("请输入6-14位密码");
			return false;
		}
		// The space check comes before the pattern so the user sees the more specific message. The
		// alphanumeric pattern would reject a space anyway.
		if (password.contains(" "))
		{
			ToastUtils.showShortToast("密码不能含有空格");
			return false;
		}
		Pattern p = Pattern.compile(ALPHANUMERIC_REGEX);
		Matcher m = p.matcher(password);
		boolean isAlphaNum = m.matches();
		if (!isAlphaNum)
		{
			ToastUtils.showShortToast("请输入只含有字母、数字密码！");
		}
		return isAlphaNum;
	}

	/**
	 * 判断字符串是否是数字
	 */
	public static boolean isNumeric(String str)
	{
		// Because of "*", the empty string returns true. Only ASCII digits pass, so signs and
		// decimal points fail.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 文件名称是否包含非法字符
	 */
	public static boolean containsIllegalFileChars(String fileName)
	{
		Log.i("mmm", "mmmm::::"+ fileName.matches("^.*[/|\\\\|:|\\*|\\?|\\？|\\,|\"|<|>].*$"));
		// The brackets form a single character class, so "|" is itself treated as illegal, along
		// with / \ : * ? ？ , " < >. The match can sit anywhere in the name; for example, "a|b.txt"
		// returns true.
		return fileName.matches("^.*[/|\\\\|:|\\*|\\?|\\？|\\,|\"|<|>].*$");
	}

	/**
	 * 判断文本中是否包含非法字符
	 * @return true:包含 false:不包含
	 */
	public static boolean containsInvalidXmlChars(String text)
	{
		// The scan stops at the first rejected character and returns true; an empty string returns
		// false.
		boolean isInvalid = false;
		char ch;
		int len = text.length();
		for (int i = 0; i < len; i++)
		{
			ch = text.charAt(i);
			if (!isValidXmlChar(ch))
			{
				isInvalid = true;
				break;
			}
		}
		return isInvalid;
	}

	/**
	 * 判断是否为合法字符
	 * @return true:合法 false:非法
	 */
	private static boolean isValidXmlChar(char ch)
	{
		// Accepts 0x0, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Surrogate code units
		// (0xD800 to 0xDFFF) fall outside these ranges, so text containing a character beyond the
		// Basic Multilingual Plane is reported as containing an invalid character.
		return ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD
				|| (ch >= 0x20 && ch <= 0xD7FF)
				|| (ch >= 0xE000 && ch <= 0xFFFD)
				|| (ch >= 0x10000 && ch <= 0x10FFFF);
	}
}
