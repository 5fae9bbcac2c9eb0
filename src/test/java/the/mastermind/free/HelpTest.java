/*
 * Opens the help screen with each mode extra and checks what it shows. Mode 1 shows the rules with
 * red, blue and white coloured spans, mode 2 shows a two-word colour sample, and mode 3 loads the
 * changelog into a web view that handles its own Back. Without a mode, a fallback text shows.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game rules and the changelog. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private static Help help(int mode) {
		return Screens.open(new Intent("the.mastermind.free.HELP").putExtra("mode", mode));
	}

	/** The words a colour falls on, punctuation left out. */
	private static List<String> coloured(Spanned text, int colour) {
		// Keeps only letters, spaces and !, so a span that includes punctuation compares as plain
		// words. The order of the list follows what getSpans returns.
		List<String> words = new ArrayList<String>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
			if (span.getForegroundColor() == colour)
				words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString()
						.replaceAll("[^A-Za-z !]", "").trim());
		return words;
	}

	@Test
	public void theRulesShowWithTheirColouredWords() {
		Help help = help(1);
		Spanned rules = (Spanned) ((TextView) help.findViewById(R.id.text)).getText();
		assertTrue(rules.toString().startsWith("GAME RULES"));
		assertEquals(Arrays.asList("RED", "REDs", "DIFFERENT POSITIONS"),
				coloured(rules, help.getResources().getColor(R.color.red)));
		assertEquals(Arrays.asList("BLUE", "BLUEs", "CORRECT POSITION"),
				coloured(rules, help.getResources().getColor(R.color.blue)));
		// The closing paragraph, after the last blank line, is the only span in opaque white.
		String closing = rules.toString().substring(rules.toString().lastIndexOf("\n\n") + 2);
		assertEquals(Arrays.asList(closing.replaceAll("[^A-Za-z !]", "").trim()), coloured(rules, 0xFFFFFFFF));
	}

	@Test
	public void theColourWordsShowInTheirColours() {
		Help help = help(2);
		Spanned words = (Spanned) ((TextView) help.findViewById(R.id.text)).getText();
		assertEquals("RED BLUE", words.toString());
		assertEquals(Arrays.asList("RED"), coloured(words, help.getResources().getColor(R.color.red)));
		assertEquals(Arrays.asList("BLUE"), coloured(words, help.getResources().getColor(R.color.blue)));
	}

	@Test
	public void theChangelogShowsInTheWebViewAndBackStepsOnce() {
		Help help = help(3);
		assertEquals(View.GONE, help.findViewById(R.id.text).getVisibility());
		WebView page = help.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		String changelog = shadowOf(page).getLastLoadedUrl();
		assertTrue(changelog, changelog.startsWith("http://") && changelog.contains("changelog"));

		// A link is followed through the page's WebViewClient. The first Back returns to the
		// changelog page, and only the second finishes the screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://puzzle-changelog.example/older.html");
		assertEquals("http://puzzle-changelog.example/older.html", shadowOf(page).getLastLoadedUrl());
		help.onBackPressed();
		assertEquals(changelog, shadowOf(page).getLastLoadedUrl());
		assertFalse(help.isFinishing());
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	@Test
	public void withoutAModeThereIsNoHelp() {
		Help help = Screens.open("the.mastermind.free.HELP");
		assertEquals("No mode", Screens.text(help, R.id.text));
	}
}
