/*
 * Fetches page text and extracts HTML titles through ExAsyncTask instances, passing each result to
 * a listener callback in onPostExecute. getAllHtml reads a URL into a buffer. getTitle gathers
 * every <title> element of a given string and strips the tags with outTag.
 */
package com.valdavio.littleant.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	/**
	 * Throwing here blocks instantiation, even through reflection.
	 */
	private HtmlUtil() {
		throw new UnsupportedOperationException("!");
	}

	public static void getAllHtml(final String urlString,
			final OnAllhtml onAllhtml) {
		final StringBuilder input = new StringBuilder();
		ExAsyncTask task = new ExAsyncTask() {

			@Override
			public Object doInBackground() {
				InputStreamReader in = null;
				try {
					in = new InputStreamReader(new URL(
							urlString).openStream());
					// Reads one character at a time with the platform default charset until read
					// returns -1.
					while (true) {
						int ch = in.read();
						if (ch == -1) {
							break;
						}
						input.append((char) ch);
					}

				} catch (IOException e) {
					// After an I/O error the callback still runs, with whatever was read before
					// the failure.
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				super.onPostExecute(result);

				onAllhtml.getAll(input.toString());
			}
		};

		task.execute();

	}

	public static void getTitle(final String s,
			final OnGetTitle listener) {
		final List<String> list = new ArrayList<String>();
		// The match is non-greedy and has no DOTALL flag, so a title that spans lines is not
		// matched. Several titles are joined together.
		final String regex = "<title>.*?</title>";
		Pattern pa = Pattern.compile(regex);
		final Matcher ma = pa.matcher(s);

		ExAsyncTask task = new ExAsyncTask() {

			@Override
			public Object doInBackground() {
				String title = "";


				while (ma.find()) {
					list.add(ma.group());
				}
				for (int i = 0; i < list.size(); i++) {
					title += list.get(i);
				}
				return title;
			}

			@Override
			public void onPostExecute(Object result) {
				super.onPostExecute(result);

				String s = result.toString();
				// For example, "<title>Home</title>" becomes "Home".
				s = HtmlUtil.outTag(s);
				listener.getTitle(s);
			}
		};

		task.execute();
	}

	public static String outTag(String href) {
		String outTag = "<.*?>";
		href = href.replaceAll(outTag, "");
		return href;
	}


	public interface OnGetTitle {
		public void getTitle(String title);
	}



	public interface OnAllhtml {
		public void getAll(String allhtml);
	}
}
