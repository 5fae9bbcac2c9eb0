/*
 * Shows one of several help screens, chosen by an integer "mode" extra on the launching intent:
 * rules text with coloured words, a red and blue sample, or a change-log page in a WebView.
 * onCreate builds the chosen screen and then styles the text view and both buttons. onBackPressed
 * and the WebView client share lastUrl, which holds at most one earlier page. This lets Back step
 * back once inside the WebView before it leaves the screen.
 */
package the.mastermind.free;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity implements View.OnClickListener {
    TextView helpText;
    Button tutorialButton, closeButton;
    Typeface typeface;
    WebView webView;
    int mode;
    String lastUrl = "";
    Activity activity = this;

    @Override
    public void onBackPressed() {
	// In mode 3, the first Back after following a link reloads the remembered page and clears it,
	// so the next Back leaves the screen.
	if (mode == 3 && lastUrl != "") {
	    webView.loadUrl(lastUrl);
	    lastUrl = "";
	} else {
	    // The ad layout is emptied before the activity is closed.
	    ViewGroup adlayout = (ViewGroup) findViewById (R.id.adlayout);  
        adlayout.removeAllViews();
        super.onBackPressed();			
	}
    }

    /**
     * button1 closes the screen, and button2 replaces the help text with a fixed line.
     */
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.button1:
	    finish();
	    break;
	case R.id.button2:
	    helpText.setText("Come on, it's a simple game... do you really need a Tutorial?");
	    break;
	}
    }

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.help);
	AdLoader.init(activity, activity, (ViewGroup) findViewById (R.id.adlayout));
	
	try {
	    // The mode defaults to 0 when the extra is missing or cannot be read. A value outside 0 to
	    // 3 leaves the text view as the layout defines it.
	    mode = getIntent().getIntExtra("mode", 0);
	} catch (Exception e) { e.printStackTrace(); mode = 0; }

	helpText = (TextView) findViewById(R.id.text);
	final int helpred = getResources().getColor(R.color.red), helpblue = getResources().getColor(R.color.blue);
	
	if (mode == 1) {
	    SpannableString spanString = new SpannableString(getString(R.string.rules));
	    // Span offsets are character positions in the rules string resource, with the end index
	    // excluded. If that text is edited, these ranges must be moved with it or they will colour
	    // the wrong characters.
	    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 675, 847, 0);     // White part

	    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 381, 384, 0);     // Red part
	    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 392, 397, 0);     // Red part
	    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 462, 481, 0);     // Red part
	    
	    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 530, 535, 0);     // Blue part
	    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 542, 547, 0);     // Blue part
	    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 613, 629, 0);     // Blue part
	    
	    helpText.setText(spanString, TextView.BufferType.SPANNABLE);
	    helpText.setGravity(Gravity.LEFT | Gravity.TOP);   // Set Text at top left corner
	} else if (mode == 2) {
		SpannableString spanString_red = new SpannableString("RED");
		SpannableString spanString_blue = new SpannableString("BLUE");
		spanString_red.setSpan(new ForegroundColorSpan(helpred), 0, "RED".length(), 0);
		spanString_blue.setSpan(new ForegroundColorSpan(helpblue), 0, "BLUE".length(), 0);
		
		// TextUtils.concat keeps each part's spans, so the result reads "RED BLUE" with each word
		// in its own colour.
		helpText.setText(TextUtils.concat(spanString_red, " ", spanString_blue), TextView.BufferType.SPANNABLE);
	    
	} else if (mode == 3) {
	    // Load change log
	    helpText.setVisibility(View.GONE);      // Hide TextView
	    webView = (WebView) findViewById(R.id.webview);
	    webView.setVisibility(View.VISIBLE);       // Display WebView
	    webView.setWebViewClient(new WebViewClient() {      // Goto URLs in same window
	        // The page being left is saved before the new URL loads, and each link overwrites it.
	        // As a result, only one step back is kept.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { lastUrl = view.getUrl(); view.loadUrl(url); return false; }
	    });
	    webView.loadUrl("http://puzzle-changelog.example/2012/03/changelog.html?m=1");      // Set Mobile URL 
	} else if (mode == 0) { helpText.setText("No mode"); }


	closeButton = (Button) findViewById(R.id.button1);
	tutorialButton = (Button) findViewById(R.id.button2);
	typeface = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
	closeButton.setTypeface(typeface);
	tutorialButton.setTypeface(typeface);
	// Both buttons are hidden, so onClick only runs if they are made visible elsewhere.
	closeButton.setVisibility(View.GONE);
	tutorialButton.setVisibility(View.GONE);
	
	final int textColour = getResources().getColor(R.color.green);
	closeButton.setTextColor(textColour);
	tutorialButton.setTextColor(textColour);
	// The colour spans set above override this base colour, so only the unspanned text turns
	// green.
	helpText.setTextColor(textColour);
	closeButton.setShadowLayer(3.0f, 0, 0, Color.BLACK);
	tutorialButton.setShadowLayer(3.0f, 0, 0, Color.BLACK);
	helpText.setShadowLayer(3.0f, 0, 0, Color.BLACK);
    }
}
