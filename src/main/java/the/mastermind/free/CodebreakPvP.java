/*
 * Runs a two-player codebreaking match on one device. Each player sets a secret code, either by
 * typing it or by drawing a random one from answerCandidates. The players then take turns guessing
 * each other's code against separate countdown clocks. The ok button handler drives play: during
 * setup it stores the typed codes, and afterwards it scores each guess, writes it to that player's
 * history column and hands the clock to the opponent. showPhase puts up the shared popup for each
 * stage, and even roundCount values are Player 1's guesses against player2Code while odd ones are
 * Player 2's against player1Code.
 */
package the.mastermind.free;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CodebreakPvP extends GameActivity {

    /**
     * One clock per player. A clock is replaced rather than paused, because starting a cancelled
     * CountDownTimer again would count from its full duration; the new one is built from the old
     * millisLeft.
     */
    TurnTimer player1Timer, player2Timer;
    /**
     * Secret codes as digit strings: Player 2 guesses player1Code and Player 1 guesses
     * player2Code.
     */
    String player1Code, player2Code;
    /**
     * currentRow is the coloured row for the guess being scored. history1 and history2 keep every
     * coloured row for Player 1 and Player 2, one per line, so reveal mode can redraw the columns
     * with colours at any time.
     */
    private SpannableString currentRow = new SpannableString(""), history1 = new SpannableString(""), history2 = new SpannableString("");

    /**
     * Sets up the shared popup for stage n and shows it centred over R.id.ml. Stages 1 and 2
     * collect the codes, 3 starts play, 4 announces Player 2 and 5 Player 1 as winner, and 0 shows
     * the popup as it stands. Once gameOver is set it does nothing; otherwise both clocks are
     * cancelled first, so no clock runs while the popup is up.
     */
    public void showPhase(int n) {
        if (gameOver) {return;}
        player1Timer.cancel();
        player2Timer.cancel();
        switch(n) {
            case 0:
                break;
            case 1: //player1 code
                ((TextView)(dialogView.findViewById(R.id.TV1))).setText("Player 1 code");
                ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Player 1, please set your sercet code and don't let Player 2 see it!\n\nYou may do it manually or choose to generate a random code.");
                ((Button)(dialogView.findViewById(R.id.But1))).setText("Set");
                // Set moves straight on to Player 2's stage only after Generate has set roundCount
                // to 1. With roundCount still 0 it just closes the popup, so Player 1 can type a
                // code and send it with the ok button.
                dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        popupWindow.dismiss();
                        if (roundCount==1) showPhase(2);
                    }
                });
                ((Button)(dialogView.findViewById(R.id.But2))).setText("Generate");
                dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        // Draws a random candidate; pressing Generate again replaces it before OK
                        // is pressed.
                        player1Code = answerCandidates.get(random.nextInt(answerCandidates.size()));
                        // roundCount 1 marks Player 1's code as chosen, which the Set/OK handler
                        // above checks.
                        roundCount = 1;
                        ((TextView)(dialogView.findViewById(R.id.TV2))).setGravity(Gravity.CENTER_HORIZONTAL);
                        ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Random code: "+player1Code+"\n\nPress \"OK\" to confirm.");
                        ((Button)(dialogView.findViewById(R.id.But1))).setText("OK");
                    }
                });
                break;
            case 2: //player2 code
                ((TextView)(dialogView.findViewById(R.id.TV1))).setText("Player 2 code");
                ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Player 2, please set your sercet code and don't let Player 1 see it!\n\nYou may do it manually or choose to generate a random code.");
                ((Button)(dialogView.findViewById(R.id.But1))).setText("Set");
                // Same scheme as stage 1, keyed to roundCount 2 and leading to the game-start
                // stage.
                dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        popupWindow.dismiss();
                        if (roundCount==2) showPhase(3);
                    }
                });
                ((Button)(dialogView.findViewById(R.id.But2))).setText("Generate");
                dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        player2Code = answerCandidates.get(random.nextInt(answerCandidates.size()));
                        roundCount = 2;
                        ((TextView)(dialogView.findViewById(R.id.TV2))).setGravity(Gravity.CENTER_HORIZONTAL);
                        ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Random code: "+player2Code+"\n\nPress \"OK\" to confirm.");
                        ((Button)(dialogView.findViewById(R.id.But1))).setText("OK");
                    }
                });
                break;
            case 3: //game starts
                dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
                ((TextView)(dialogView.findViewById(R.id.TV1))).setText("Good Luck!");
                ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Let the best codebreaker win!");
                ((Button)(dialogView.findViewById(R.id.But1))).setText("Game on!");
                dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        // gameStarted tells onResume that a clock must be rebuilt and restarted
                        // after the activity returns.
                        gameStarted = true;
                        player1Timer.start();
                        popupWindow.dismiss();
                    }
                });
                break;
            case 4: //player 2 wins
                SoundEffects.playWin();
                dialogView.findViewById(R.id.But2).setVisibility(View.GONE);

                ((TextView)(dialogView.findViewById(R.id.TV1))).setText("Player 2 won!");
                ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Player 2 won this round!\n\nYou can continue to play, just to see how close you were to winning or start a new game.");
                ((Button)(dialogView.findViewById(R.id.But1))).setText("OK");
                // OK only closes the popup and sets gameOver. After that, showPhase returns at
                // once, so a clock running out shows no result, and a later full match is logged
                // as a normal guess.
                dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        popupWindow.dismiss();
                        gameOver = true;
                    }
                });
                dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
                ((Button)(dialogView.findViewById(R.id.But2))).setText("Play Again");
                dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        popupWindow.dismiss();
                        // Play Again starts the activity afresh with new codes.
                        restartActivity();
                    }
                });

                break;
            case 5: //player 1 wins
                SoundEffects.playWin();
                dialogView.findViewById(R.id.But2).setVisibility(View.GONE);

                ((TextView)(dialogView.findViewById(R.id.TV1))).setText("Player 1 won!");
                ((TextView)(dialogView.findViewById(R.id.TV2))).setText("Player 1 won this round!\n\nYou can continue to play, just to see how close you were to winning or start a new game.");
                ((Button)(dialogView.findViewById(R.id.But1))).setText("OK");
                dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        popupWindow.dismiss();
                        gameOver = true;
                    }
                });
                dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
                ((Button)(dialogView.findViewById(R.id.But2))).setText("Play Again");
                dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffects.playClick();
                        popupWindow.dismiss();
                        restartActivity();
                    }
                });
                break;
        }

        // The ad area inside the popup is set up again each time a stage is shown.
        AdLoader.init(activity, activity, (ViewGroup) dialogView.findViewById(R.id.adlayout));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background));
        popupWindow.showAtLocation((View) findViewById(R.id.ml), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        // hintMode and revealAnswer are shared settings read elsewhere; reveal mode starts off, so
        // the columns show plain digits.
        hintMode = 2;
        initViews();
        revealAnswer = false;
        headerView1.setText("Player 1");
        headerView2.setText("Player 2");
        // Both clocks get gameTime minutes in milliseconds and tick once a second. For example, a
        // gameTime of 5 gives 5*60*1000 = 300000 ms, which both clock views show until the first
        // tick.
        player1Timer = new TurnTimer(gameTime*60*1000, 1000, 1);
        player2Timer = new TurnTimer(gameTime*60*1000, 1000, 2);
        gameTimerView.setText(formatTime(gameTime*60*1000));
        bonusTimerView.setText(formatTime(gameTime*60*1000));
        // Telling a tap from a long press: a press schedules revealRunnable one second ahead, and
        // a release before it runs opens help instead.
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {revealHandler.postDelayed(revealRunnable,1000); pendingFlag=true;}
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // pendingFlag still being true means revealRunnable has not run yet, so this
                    // was a short tap. The pending toggle is removed and the help screen opens
                    // with mode 1.
                    if (pendingFlag){
                        SoundEffects.playClick();
                        pendingFlag = false;
                        revealHandler.removeCallbacks(revealRunnable);
                        Intent helpIntent = new Intent("the.mastermind.free.HELP");
                        helpIntent.putExtra("mode",1);
                        startActivity(helpIntent);
                    }
                }
                // Returning false leaves the event unconsumed, so the button still handles it as
                // usual.
                return false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing until all digit slots are filled, which is when
                // findFirstEmptySlot() is no longer below digitCount.
                if (findFirstEmptySlot()<digitCount) return;
                SoundEffects.playClick();
                okButton.setBackgroundResource(R.drawable.stroke_rect);
                String guess = "";
                // guess is the entered digits joined in slot order.
                for (int i=0;i<digitCount;++i) {guess+=guessedNumbers[i];}
                int correctPlace = 0;
                int wrongPlace = 0;
                // During setup the typed entry is stored as a code, not scored. At roundCount 0 it
                // becomes Player 1's code and Player 2's stage is shown; at roundCount 1 it
                // becomes Player 2's code and the game-start stage is shown.
                if (roundCount==0) {
                    showPhase(2);
                    player1Code = guess;
                }
                else if (roundCount==1){
                    showPhase(3);
                    player2Code = guess;
                }
                else{
                    currentRow = new SpannableString(guess);
                    // Scores by comparing every guessed digit with every code digit: a match at
                    // the same index counts as correct place, any other match as wrong place. For
                    // example, code 1234 and guess 1325 give 1 correct (the 1) and 2 wrong (the 3
                    // and the 2).
                    for(int i=0;i<digitCount;++i){
                        for(int j=0;j<digitCount;++j){
                            // Each guessed digit is taken as the first character of its decimal
                            // text. On even roundCount it is checked against player2Code, on odd
                            // against player1Code.
                            if(Integer.toString(guessedNumbers[i]).charAt(0)==(roundCount%2==0?player2Code.charAt(j):player1Code.charAt(j))){
                                if(i==j){
                                    correctPlace += 1;
                                    // Blue marks a digit in its right place and red one that is in
                                    // the code elsewhere; the span covers only character i of the
                                    // row.
                                    currentRow.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),i,i+1,0);
                                }
                                else{
                                    wrongPlace += 1;
                                    currentRow.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),i,i+1,0);
                                }
                            }
                        }
                    }
                    // A win is reported only once. After gameOver is set, a full match is
                    // recorded like any other guess.
                    if(correctPlace==digitCount&&!gameOver){
                        // Odd roundCount means Player 2 has matched player1Code. The winning row
                        // is still logged in Player 2's column before stage 4 announces the
                        // result.
                        if(roundCount % 2 != 0) {
                            // The new row goes on its own line unless the history is still empty.
                            // Each column below uses the same empty test to decide whether to add
                            // a leading newline.
                            history2 = new SpannableString(TextUtils.concat(history2, history2.toString().equals("")?"":"\n", currentRow));
                            if(!revealAnswer)lowerInfoText.append((lowerInfoText.getText().equals("")?"":"\n")+guess);
                            else lowerInfoText.setText(history2);
                            ((TextView)(findViewById(R.id.k2))).append((((TextView)(findViewById(R.id.k2))).getText().equals("")?"":"\n")+Integer.toString(wrongPlace));
                            ((TextView)(findViewById(R.id.dots2))).append((((TextView)(findViewById(R.id.dots2))).getText().equals("")?":":"\n:"));
                            ((TextView)(findViewById(R.id.b2))).append((((TextView)(findViewById(R.id.b2))).getText().equals("")?"":"\n")+Integer.toString(correctPlace));
                            showPhase(4);
                        }
                        else {
                            history1 = new SpannableString(TextUtils.concat(history1, history1.toString().equals("")?"":"\n", currentRow));
                            if(!revealAnswer)upperInfoText.append((upperInfoText.getText().equals("")?"":"\n")+guess);
                            else upperInfoText.setText(history1);
                            ((TextView)(findViewById(R.id.k1))).append((((TextView)(findViewById(R.id.k1))).getText().equals("")?"":"\n")+Integer.toString(wrongPlace));
                            ((TextView)(findViewById(R.id.dots1))).append((((TextView)(findViewById(R.id.dots1))).getText().equals("")?":":"\n:"));
                            ((TextView)(findViewById(R.id.b1))).append((((TextView)(findViewById(R.id.b1))).getText().equals("")?"":"\n")+Integer.toString(correctPlace));
                            showPhase(5);
                        }
                        // Both clocks stay stopped after a win. return skips the scroll below;
                        // resetGame has already been called.
                        player1Timer.cancel();
                        player2Timer.cancel();
                        resetGame();
                        return;
                    }
                    else if(roundCount % 2 != 0){
                        // Player 2 has just guessed. timeToAdd starts as the time left before any
                        // bonus, and the rebuilt clock stays unstarted until Player 1 has guessed
                        // and starts it.
                        String timeToAdd = formatTime(player2Timer.millisLeft);
                        player2Timer.cancel();
                        // The bonus is added only when Player 2 already has a guess on record. For
                        // example, 42000 ms left plus a bonusTime of 10 gives a new 52000 ms
                        // timer. The old timer is cancelled first, and its last millisLeft is read
                        // to build the new one, with no bonus on the first guess.
                        if(!lowerInfoText.getText().equals("")){
                            player2Timer = new TurnTimer((player2Timer.millisLeft+bonusTime*1000),1000,player2Timer.player);
                            timeToAdd = formatTime(player2Timer.millisLeft);
                        }
                        else player2Timer = new TurnTimer(player2Timer.millisLeft,1000,player2Timer.player);
                        bonusTimerView.setText(timeToAdd);
                        // The turn passes to Player 1, whose clock resumes from the time it was
                        // rebuilt with.
                        player1Timer.start();

                        history2 = new SpannableString(TextUtils.concat(history2, history2.toString().equals("")?"":"\n", currentRow));
                        // Without reveal mode only the plain digits are appended; with it, the
                        // whole coloured history replaces the column text.
                        if(!revealAnswer)lowerInfoText.append((lowerInfoText.getText().equals("")?"":"\n")+guess);
                        else lowerInfoText.setText(history2);
                        ((TextView)(findViewById(R.id.k2))).append((((TextView)(findViewById(R.id.k2))).getText().equals("")?"":"\n")+Integer.toString(wrongPlace));
                        ((TextView)(findViewById(R.id.dots2))).append((((TextView)(findViewById(R.id.dots2))).getText().equals("")?":":"\n:"));
                        ((TextView)(findViewById(R.id.b2))).append((((TextView)(findViewById(R.id.b2))).getText().equals("")?"":"\n")+Integer.toString(correctPlace));
                    }
                    else{
                        // Mirror of the Player 2 branch for Player 1: it uses the upper column and
                        // gameTimerView, and hands the turn to Player 2's clock.
                        String timeToAdd = formatTime(player1Timer.millisLeft);
                        player1Timer.cancel();
                        if(!upperInfoText.getText().equals("")){
                            player1Timer = new TurnTimer((player1Timer.millisLeft+bonusTime*1000),1000,player1Timer.player);
                            timeToAdd = formatTime(player1Timer.millisLeft);
                        }
                        else player1Timer = new TurnTimer(player1Timer.millisLeft,1000,player1Timer.player);
                        gameTimerView.setText(timeToAdd);
                        player2Timer.start();

                        history1 = new SpannableString(TextUtils.concat(history1, history1.toString().equals("")?"":"\n", currentRow));
                        if(!revealAnswer)upperInfoText.append((upperInfoText.getText().equals("")?"":"\n")+guess);
                        else upperInfoText.setText(history1);
                        ((TextView)(findViewById(R.id.k1))).append((((TextView)(findViewById(R.id.k1))).getText().equals("")?"":"\n")+Integer.toString(wrongPlace));
                        ((TextView)(findViewById(R.id.dots1))).append((((TextView)(findViewById(R.id.dots1))).getText().equals("")?":":"\n:"));
                        ((TextView)(findViewById(R.id.b1))).append((((TextView)(findViewById(R.id.b1))).getText().equals("")?"":"\n")+Integer.toString(correctPlace));
                    }
                }
                // The scroll is posted so it runs after the new lines are laid out, keeping the
                // latest guess in view.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                // Reached after every guess, including the two setup entries that store codes.
                resetGame();
            }
        });
        // Waits 200 ms on a background thread before showing the first stage, instead of showing
        // it during onCreate.
        new Thread(){
            public void run(){
                try{
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Posting in finally shows stage 1 even if the sleep is interrupted.
                    // runOnUiThread is needed because the popup and views may only be touched on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPhase(1);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling leaves each clock's millisLeft at its last tick, which onResume uses to
        // rebuild the clock.
        player1Timer.cancel();
        player2Timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before "Game on!" neither clock has started, so there is nothing to resume.
        if (!gameStarted) return;
        else if(roundCount % 2 != 0){
            // Only the clock of the player whose turn it is restarts, from its last recorded tick;
            // the other clock stays stopped until that player's turn.
            player2Timer = new TurnTimer(player2Timer.millisLeft, 1000, player2Timer.player);
            player2Timer.start();
        }
        else{
            player1Timer = new TurnTimer(player1Timer.millisLeft, 1000, player1Timer.player);
            player1Timer.start();
        }
    }

    /**
     * A countdown for one player. It records the time left at each tick, so a cancelled clock can
     * be rebuilt from millisLeft, and shows it in gameTimerView for player 1 or bonusTimerView for
     * player 2.
     */
    public class TurnTimer extends CountDownTimer{
        int player;
        long millisLeft;

        public TurnTimer(long millisInFuture, long countDownInterval, int player) {
            super(millisInFuture, countDownInterval);
            this.player = player;
            // millisLeft starts at the full duration, so a clock cancelled before its first tick
            // still rebuilds with its whole time.
            this.millisLeft = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            millisLeft = millisUntilFinished;
            switch (player) {
                case 1:
                    gameTimerView.setText(formatTime(millisLeft));
                    break;
                case 2:
                    bonusTimerView.setText(formatTime(millisLeft));
                    break;
            }
        }

        @Override
        public void onFinish() {
            // Running out of time loses. Player 1's expiry shows stage 4, where Player 2 wins, and
            // Player 2's expiry shows stage 5.
            switch (player) {
                case 1:
                    gameTimerView.setText("--:--");
                    showPhase(4);
                    break;
                case 2:
                    bonusTimerView.setText("--:--");
                    showPhase(5);
                    break;
            }
        }
    }

    /**
     * Posts revealRunnable one second after the info button is pressed; the touch handler removes
     * it on a short tap.
     */
    public final Handler revealHandler = new Handler();
    // Holding the info button for a second toggles reveal mode
    public final Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            SoundEffects.playClick();
            // Acts only while the press is still held. Clearing pendingFlag afterwards tells the
            // touch handler not to open help when the button is released.
            if(pendingFlag) {
                if(!revealAnswer) {
                    revealAnswer = true;
                    infoButton.setShadowLayer(5.0f,0.0f,0.0f,Color.BLACK);
                    infoButton.setBackgroundResource(R.drawable.stroke_light);
                    Toast.makeText(getApplicationContext(), "Reveal Mode ON!", Toast.LENGTH_SHORT).show();
                    // Turning reveal on replaces the plain digits with the coloured histories,
                    // and turning it off puts the plain digits back.
                    upperInfoText.setText(history1);
                    lowerInfoText.setText(history2);
                }
                else {
                    revealAnswer = false;
                    infoButton.setTextColor(greenColor);
                    infoButton.setShadowLayer(shadowRadius,0.0f,0.0f,shadowColor);
                    infoButton.setBackgroundResource(R.drawable.stroke);
                    // toString drops the colour spans, so the columns go back to plain digits
                    // while the histories keep their colours for the next time reveal mode is
                    // turned on.
                    upperInfoText.setText(history1.toString());
                    lowerInfoText.setText(history2.toString());
                    Toast.makeText(getApplicationContext(), "Reveal Mode OFF!", Toast.LENGTH_SHORT).show();
                }
            }
            pendingFlag = false;
        }
    };
}
