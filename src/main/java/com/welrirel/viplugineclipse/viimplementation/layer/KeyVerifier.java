/*
 * Intercepts keys typed into an editor's text viewer and turns them into vi actions. verifyKey
 * normalises each SWT event, wraps it in a ViKeyEvent and passes it to ViLayer.acceptKeyEvent,
 * which calls back checkMappings with realKeyPress true. checkMappings builds keySequence against
 * the active map type and, for sequences that may still grow, waits 800 ms on a Timer whose task
 * reruns checkMappings on the UI thread with realKeyPress false. Whatever is finally executed,
 * whether a mapping's replacement, a replayed sequence or a lone key, goes through acceptKey.
 * acceptKey dispatches on the layer's mode. keySequence, inMapReplay and waitForMoreInputTimer are
 * shared by all of these paths.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.InsertString;
import com.welrirel.viplugineclipse.viimplementation.command.actions.change.ReplaceModeCharEntered;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.CheckValidCursorPosition;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveLeft;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveRight;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.VisualCursor;
import com.welrirel.viplugineclipse.viimplementation.parser.Abbreviations;
import com.welrirel.viplugineclipse.viimplementation.parser.Mappings;
import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Display;

public class KeyVerifier implements VerifyKeyListener {

    private static final char DELETE = SWT.DEL;
    private static final char BACKSPACE = SWT.BS;
    private static final int ESCAPE = SWT.ESC;
    private static final int SPACE = 32;
    private final ViLayer layer;
    private final ITextViewerExtension extension;
    /**
     * Keys typed so far that may still form a mapping; only real key presses extend it, and it is
     * reset to empty whenever keys are executed or no map type applies.
     */
    private String keySequence = "";
    /**
     * True while checkMappings feeds characters through acceptKey; in insert mode it makes each
     * character be inserted by InsertString, because a replayed ViKeyEvent has no widget event for
     * the editor to insert, and it skips abbreviation expansion.
     */
    private boolean inMapReplay = false;
    /**
     * Non-null only while an ambiguous or partial sequence is waiting; a pending task compares its
     * own timer with this field to tell whether it is still current.
     */
    private Timer waitForMoreInputTimer;

    /**
     * Nothing is intercepted until register() is called.
     */
    public KeyVerifier(ViLayer layer, ITextViewerExtension extension) {
        this.layer = layer;
        this.extension = extension;
    }

    /**
     * Returns whether the key was consumed, which verifyKey turns into doit = false; it is called
     * directly for unmapped keys and once per character when a mapping or sequence is replayed.
     */
    public boolean acceptKey(ViKeyEvent e) {

        // Only keys that reach here are recorded, so a mapping's replacement characters are
        // recorded, not the keys that triggered it.
        final Macro macro = BufferEvaluator.getInstance().getMacro();
        if (macro != null) {
            macro.add(e);
        }

        if (e.getKeyChar() == ESCAPE) {
            if (layer.isInCommandMode()) {
                // In command mode Escape only drops the pending command and refreshes the caret.
                BufferEvaluator.getInstance().clear();
                layer.setCaret();
            } else if (layer.isInInsertMode() || layer.isInReplaceMode()) {
                // The repeated insert runs before the cursor steps back one, and the position
                // check runs only once command mode is active.
                BufferEvaluator.getInstance().executeMultipleInsertModeCommand();
                new MoveLeft(1, false).execute(); // move back
                layer.switchToCommandMode();
                new CheckValidCursorPosition().execute();
            } else if (layer.isInAnyVisualMode()) {
                // The caret goes back onto vi's cursor, which it sits right of while right of the anchor.
                layer.getEditor().setCaretPosition(VisualCursor.cursor(layer));
                layer.switchToCommandMode();
            }
            // Escape is consumed in every mode, so the editor never receives it.
            e.consume();
        } else if (layer.isInCommandMode() || layer.isInAnyVisualMode()) {
            inCommandMode(e);
        } else if (layer.isInInsertMode()) {
            // Nothing in this branch consumes the key, so the editor still performs Backspace and
            // Delete itself; they are only noted in the insert buffer.
            if (e.getKeyChar() == BACKSPACE || e.getKeyChar() == DELETE) {
                Buffer.getInstance().getInsertBuffer().append(e.getKeyChar());
            }

            if (inMapReplay) {
                new InsertString(String.valueOf(e.getKeyChar()), 0).execute();
            } else
                // abbreviations are only expanded outside of a map replay
                if (e.getKeyChar() == SPACE) {
                    // The space is not consumed, so the editor inserts it after this replacement;
                    // the abbreviation is assumed to end at the caret, e.g. length 3 with the
                    // caret at 20 replaces offsets 17 to 19.
                    final String insertedText = Buffer.getInstance().getInsertBuffer().toString();
                    final String abbreviation = Abbreviations.getInstance().findAbbreviation(insertedText);
                    if (abbreviation != null) {

                        final String expansion = Abbreviations.getInstance().getAbbreviation(abbreviation);
                        final int length = abbreviation.length();
                        final int pos = layer.getEditor().getCaretPosition();
                        layer.getDocument().replace(pos - length, length, expansion);
                    }
                }

        } else if (layer.isInReplaceMode()) {
            // Keys with no character, such as arrows, pass through unconsumed.
            if (e.getKeyChar() != 0) {
                if (e.getKeyChar() == BACKSPACE) {
                    // Backspace only moves left through h and Delete goes through x, both
                    // evaluated as commands.
                    BufferEvaluator.getInstance().appendAndEval("h");
                } else if (e.getKeyChar() == DELETE) {
                    BufferEvaluator.getInstance().appendAndEval("x");
                } else {
                    // Other characters go to ReplaceModeCharEntered and the cursor then moves
                    // right one.
                    new ReplaceModeCharEntered(e.getKeyChar()).execute();
                    new MoveRight(1, MoveRight.STOP_AFTER_LASTCHAR).execute();
                }
                // Every handled key, Backspace and Delete included, is appended to the insert
                // buffer.
                Buffer.getInstance().getInsertBuffer().append(e.getKeyChar());
                e.consume();
            }
        }

        // Refreshed after every key unless setCommandBufferStatusMessage asked to skip one
        // refresh.
        layer.setStatusLine();

        return e.isConsumed();
    }

    /**
     * Turns a command or visual mode key into input for the command buffer evaluator; every branch
     * except a zero character consumes the key.
     */
    private void inCommandMode(ViKeyEvent e) {

        final BufferEvaluator bufferEvaluator = BufferEvaluator.getInstance();

        // key codes as remapped in verifyKey
        if (e.getKeyCode() == 40 && e.getModifiers() == 0) {
            // 40, 38, 37 and 39 are the codes verifyKey assigns to down, up, left and right; with
            // any modifier held these keys fall through to the character switch instead.
            bufferEvaluator.appendAndEval("<CD>");
            e.consume();
        } else if (e.getKeyCode() == 38 && e.getModifiers() == 0) {
            bufferEvaluator.appendAndEval("<CU>");
            e.consume();
        } else if (e.getKeyCode() == 37 && e.getModifiers() == 0) {
            bufferEvaluator.appendAndEval("<CL>");
            e.consume();
        } else if (e.getKeyCode() == 39 && e.getModifiers() == 0) {
            bufferEvaluator.appendAndEval("<CR>");
            e.consume();
        } else if (e.getKeyCode() == SWT.PAGE_DOWN && e.getModifiers() == 0) {
            bufferEvaluator.appendAndEval("<PageDown>");
            e.consume();
        } else if (e.getKeyCode() == SWT.PAGE_UP && e.getModifiers() == 0) {
            bufferEvaluator.appendAndEval("<PageUp>");
            e.consume();
        } else if (e.getKeyChar() == 0 && e.getKeyCode() == 36) {
            bufferEvaluator.appendAndEval('0'); // home
            e.consume();
        } else if (e.getKeyChar() == 0 && e.getKeyCode() == 35) {
            bufferEvaluator.appendAndEval('$'); // end
            e.consume();
        } else {// other keys
            switch (e.getKeyChar()) {
                // Left unconsumed, so the editor still handles keys that carry no character.
                case 0: { // autocomplete
                    break;
                }
                case BACKSPACE: {
                    // Backspace and Delete edit the pending command and then re-evaluate it,
                    // whereas other keys are appended.
                    bufferEvaluator.backspacePressed();
                    bufferEvaluator.eval();
                    e.consume();
                    break;
                }
                case DELETE: {
                    bufferEvaluator.deletePressed();
                    bufferEvaluator.eval();
                    e.consume();
                    break;
                }
                default:
                    bufferEvaluator.appendAndEval(e.getKeyChar());
                    e.consume();
            }
        }
    }

    /**
     * The checks run in order: no map type passes the key straight to acceptKey; an ambiguous or
     * partial sequence on a real press waits 800 ms; a complete mapping replays its replacement; a
     * single unmatched key is executed as typed; a longer unmatched sequence replays each of its
     * keys unmapped. For example, if j was held as partial and jx then matches nothing, j and x
     * are both executed through acceptKey.
     */
    public boolean checkMappings(ViKeyEvent e, boolean realKeyPress /*
                                                                     * distinguish between real key press and
                                                                     * others, e.g. map replay (real == false)
                                                                     */) {
        Mappings mappings = Mappings.getInstance();

        if (realKeyPress) {
            // A new real key cancels any pending wait, so only the latest timer can act; deferred
            // rechecks never extend the sequence.
            if (waitForMoreInputTimer != null) {
                waitForMoreInputTimer.cancel();
                waitForMoreInputTimer = null;
            }

            this.keySequence = this.keySequence + e.getKeyChar();
        }

        final int maptype = getApplicableMapType();

        // Any keys still held in keySequence are dropped here, not replayed.
        if (maptype == -1) {
            this.keySequence = "";
            return acceptKey(e);
        }

        // Only a real press waits; when the timer fires, an ambiguous sequence falls through to
        // the checks below.
        if (realKeyPress && mappings.isAmbiguousMapCommand(maptype, this.keySequence)) {
            waitForMoreInputTimer = new Timer();
            waitForMoreInputTimer.schedule(new WaitForMoreInputThread(e), 800);

            // Consumed now; the key lives on only in keySequence until the timer or the next key
            // decides its fate.
            e.consume();
            return true;
        }

        if (mappings.isMapCommand(maptype, this.keySequence)) {
            // Replayed characters carry no key code or modifiers and go through acceptKey
            // directly, so they are never looked up as mappings again.
            inMapReplay = true;
            final String mapCommand = mappings.getMapCommand(maptype, this.keySequence);
            for (int j = 0; j < mapCommand.length(); j++) {
                final ViKeyEvent event = new ViKeyEvent(mapCommand.charAt(j), 0, 0);
                acceptKey(event);
            }
            e.consume();
            this.keySequence = "";

            inMapReplay = false;
            return true;
        } else if (realKeyPress && mappings.isPartialMapCommand(maptype, this.keySequence)) {

            waitForMoreInputTimer = new Timer();
            waitForMoreInputTimer.schedule(new WaitForMoreInputThread(e), 800);

            e.consume();
            return true;
        } else if (this.keySequence.length() == 1) {
            this.keySequence = "";

            if (! realKeyPress) {
                inMapReplay = true;
            }

            final boolean consumed = acceptKey(e);

            inMapReplay = false;
            return consumed;

        } else {

            // Replays are rebuilt from the characters alone, so the originals' key codes and
            // modifiers are lost.
            inMapReplay = true;
            for (int j = 0; j < this.keySequence.length(); j++) {
                final ViKeyEvent event = new ViKeyEvent(this.keySequence.charAt(j), 0, 0);
                acceptKey(event);
            }
            this.keySequence = "";

            inMapReplay = false;

            return true;
        }

    }

    // 0: command/visual mode mappings, 1: insert mode mappings, -1: none
    private int getApplicableMapType() {

        // Command and visual mode share map type 0, which Buffer can veto while mapping is
        // unsuitable.
        if ((layer.isInAnyVisualMode() || layer.isInCommandMode()) && !Buffer.getInstance().isMappingUnsuitable()) {
            return 0;
        } else if (layer.isInInsertMode()) {
            return 1;
        }

        return -1;
    }

    public void register() {
        // Prepending puts this listener ahead of the viewer's other verify listeners, so a
        // consumed key stops before they act.
        extension.prependVerifyKeyListener(this);
    }

    public void unregister() {
        extension.removeVerifyKeyListener(this);
        // Once the field is nulled, a check already posted by the timer finds a different timer
        // and does nothing.
        if (waitForMoreInputTimer != null) {
            waitForMoreInputTimer.cancel();
            waitForMoreInputTimer = null;
        }
    }

    /**
     * Called for each key before the widget applies it; modifier-only presses are ignored.
     * Navigation keys are rewritten to the codes inCommandMode tests, and in insert or replace
     * mode they also reset the insert buffer.
     */
    public void verifyKey(VerifyEvent e) {

        if (e.keyCode != SWT.CTRL &&
                e.keyCode != SWT.ALT &&
                e.keyCode != SWT.SHIFT // filter out modifier keys
        ) {
            // map SWT arrow key codes to the codes used by the vi layer
            if (e.keyCode == SWT.ARROW_UP) {
                e.keyCode = 38;
                layer.resetInsertBufferIfNotInCommandMode();
            } else if (e.keyCode == SWT.ARROW_DOWN) {
                e.keyCode = 40;
                layer.resetInsertBufferIfNotInCommandMode();
            } else if (e.keyCode == SWT.ARROW_LEFT) {
                e.keyCode = 37;
                layer.resetInsertBufferIfNotInCommandMode();
            } else if (e.keyCode == SWT.ARROW_RIGHT) {
                e.keyCode = 39;
                layer.resetInsertBufferIfNotInCommandMode();
            } else
            // enter and keypad enter are both handled as a newline character
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    // With no key code, Enter is a plain '\n' character and reaches the default
                    // branch of inCommandMode's switch.
                    e.keyCode = 0;
                    e.character = '\n';
                }

            if (e.character == '\'') {
                // A quote's key code can equal its character value, 39, which inCommandMode reads
                // as right arrow; clearing it keeps the quote a plain character.
                e.keyCode = 0;
            }

            // map SWT home/end key codes to the codes used by the vi layer
            if (e.keyCode == SWT.HOME) {
                e.keyCode = 36;
                layer.resetInsertBufferIfNotInCommandMode();
            }
            if (e.keyCode == SWT.END) {
                e.keyCode = 35;
                layer.resetInsertBufferIfNotInCommandMode();
            }

            // stateMask becomes the modifiers that the arrow and page checks in inCommandMode
            // require to be zero.
            final ViKeyEvent keyEvent = new ViKeyEvent(e.character, e.keyCode, e.stateMask);
            final boolean consumed = layer.acceptKeyEvent(keyEvent);

            if (consumed) {
                // Unconsumed keys, such as typed text in insert mode, reach the widget normally.
                e.doit = false;
            }
        }
    }

    /**
     * Runs on the Timer's own thread. The mapping check is posted to the UI thread because it
     * touches the editor, and is skipped there if its timer was cancelled in the meantime.
     */
    private class WaitForMoreInputThread extends TimerTask {

        private ViKeyEvent e;
        /**
         * checkMappings assigns waitForMoreInputTimer before creating the task, so this captures
         * the timer that schedules it.
         */
        private final Timer timer = waitForMoreInputTimer;

        public WaitForMoreInputThread(ViKeyEvent e) {
            this.e = e;
        }

        @Override
        public void run() {
            // asyncExec queues the recheck on the UI thread without blocking the timer thread.
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    if (timer == waitForMoreInputTimer) {
                        checkMappings(e, false);
                    }
                }
            });
        }

    }
}
