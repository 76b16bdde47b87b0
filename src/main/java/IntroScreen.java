/*
 * Drives a set of full-screen phases picked by mode: a start prompt that asks whether to turn
 * sound on, a title menu, a scrolling story with a picture per page, a countdown, a loss screen
 * and scrolling end text. Each paint call draws one frame and may move to another state through
 * game.changeState. loadAssets and releaseAssets, keyed by an asset type, fill and clear the
 * music, sprites and wrapped text that these phases read. Scroll position, page, delay, music and
 * the sound flag are static GameState fields shared across frames. pause sets waitingForKey, and
 * paint then shows only a prompt until a key is held.
 */
import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends GameScreen {
    public String[] storyLines = null;
    public String[] pageText = null;
    public String[] textLines = null;
    public int spacing = 70;
    public int frameCount = 0;
    public boolean finished = false;
    public boolean showingMenu = true;
    public int baseOffset = 107;
    public int[] scrollSteps;
    public int[] lineGaps;
    public Sprite[] frames;

    public IntroScreen(GameCanvas g) {
        super(g);
        // Neither table is read by this class.
        this.scrollSteps = new int[]{16, 14, 5, 1, -3, -2, 2};
        this.lineGaps = new int[]{18, 15, -2, 0};
        this.frames = null;
        this.mode = 0;
        GameState.scrollY = 0;
    }

    private void drawScrollingText(Graphics g) {
        int lineHeight = GameCanvas.fontHeight + 2;
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setClip(0, 30, 320, 180);
        g.setColor(16776960);
        int line;
        // Index of the first line whose top may be visible. With lineHeight 16 and scrollY 210,
        // -210/16 is -13, clamped to 0. With scrollY -40 it is 2, so y starts at -40+32 = -8.
        if ((line = -GameState.scrollY / lineHeight) < 0) {
            line = 0;
        }

        int y;
        for (y = GameState.scrollY + line * lineHeight; line < this.storyLines.length && y < 210; y += lineHeight) {
            // Lines fade in and out towards the edges of the scroll area
            int shade = (120 - Math.abs(Math.abs(y) - 120)) * 3;
            g.setColor(shade > 255 ? 255 : shade, shade > 255 ? 255 : shade, shade > 255 ? 255 : shade);
            g.drawString(this.storyLines[line++], 40, y, 20);
        }

        // Scrolls one pixel per frame. A held fire key takes 4 more, so 5 per frame.
        --GameState.scrollY;
        g.setClip(0, 0, 320, 240);
        // Scrolling ends once the last line's top reaches y 180-lineHeight, still inside the
        // 30..210 clip. With 20 lines of height 16 that is scrollY -140.
        int minScrollY = 30 - this.storyLines.length * lineHeight + 150;
        int thirdThreshold = 30 - ((this.pageText.length - 3) * lineHeight) + 150;
        // Page switches happen as scrollY passes these marks. For example, pageText of 8 lines,
        // textLines of 5 lines and lineHeight 16 give marks of 100 and -12.
        int lastPageY = thirdThreshold - (this.textLines.length + 2) * lineHeight;
        // Drawn after the clip is reset, anchored top-centre at y 30, so the picture can overlap
        // the text band.
        this.frames[GameState.page].draw(g, 160, 30, 17);
        if (GameState.scrollY < lastPageY) {
            GameState.page = 2;
        } else if (GameState.scrollY < thirdThreshold) {
            GameState.page = 1;
        }

        if (this.pressKey(GameCanvas.keyFire)) {
            GameState.scrollY -= 4;
        } else if (this.consumeKey(GameCanvas.keyBack)) {
            this.clearKeys();
            this.game.changeState(this.game.worldState, (byte) 1, (byte) 2);
        }

        // Both conditions are needed, so the screen cannot leave before the last picture has been
        // reached.
        if (GameState.scrollY <= minScrollY && GameState.page == 2) {
            this.clearKeys();
            this.game.changeState(this.game.worldState, (byte) 1, (byte) 2);
        }

    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 320, 320, 40);
        // Set by pause. Until any input arrives, only the prompt is drawn. Music resumes
        // afterwards only if the player turned it on.
        if (GameState.waitingForKey) {
            // The prompt is redrawn every frame until game.heldKeys becomes non-zero.
            GameCanvas.drawBackdrop(g, 7089411, null);
            g.setColor(16777215);
            GameState.drawText(g, "按任意键继续", 160, 120, 17, 16777215, 144872);
            if (this.game.heldKeys != 0) {
                GameState.waitingForKey = false;
                if (GameState.musicOn) {
                    GameState.music.play(true);
                }
            }

        } else {
            // Modes 5 and 6 draw nothing here, so only the black strip above is painted for them.
            switch (this.mode) {
                case 0:
                    drawIntro(g);
                    break;

                case 1:
                    drawMenu(g);
                    break;

                case 2:
                    this.drawScrollingText(g);
                    break;

                case 3:
                    drawCountdown(g);
                    break;

                case 4:
                    drawEnding(g);
                    break;

                case 7:
                    drawCredits(g);
                    break;

            }

        }
    }

    private void drawCredits(Graphics g) {
        int lineHeight = GameCanvas.fontHeight + 2;
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setClip(0, 30, 320, 180);
        g.setColor(16776960);
        int line;
        if ((line = -GameState.scrollY / lineHeight) < 0) {
            line = 0;
        }

        int y;
        for (y = GameState.scrollY + line * lineHeight; line < this.storyLines.length && y < 210; y += lineHeight) {
            // The +30 keeps the edges faintly visible. Only the green channel is set.
            int shade = (120 - Math.abs(Math.abs(y) - 120)) * 3 + 30;
            g.setColor(0, shade > 255 ? 255 : shade, 0);
            g.drawString(this.storyLines[line++], 40, y, 20);
        }

        --GameState.scrollY;
        if (this.pressKey(GameCanvas.keyFire)) {
            GameState.scrollY -= 4;
        } else if (this.consumeKey(GameCanvas.keyBack)) {
            this.clearKeys();
            this.game.changeState(this.game.worldState, (byte) 1, (byte) 7);
        }

        // At this scrollY the last line's top is at 30-lineHeight, just above the clip, so every
        // line has scrolled fully out.
        if (GameState.scrollY <= 30 - this.storyLines.length * lineHeight) {
            this.clearKeys();
            this.game.changeState(this.game.worldState, (byte) 1, (byte) 7);
        }

    }

    public final void pause() {
        // Only acts while the intro state is current. The null check covers music that stopMusic
        // has already released.
        if (this.game.currentState == this.game.introState) {
            GameState.waitingForKey = true;
            if (GameState.music != null) {
                GameState.music.stop();
            }
        }

    }

    public final void releaseAssets(byte assetType) {
        // Cleared for every asset type, including ones with no case below.
        this.game.pendingInput = null;
        switch (assetType) {
            case 2:
                this.storyLines = null;
                this.pageText = null;
                this.textLines = null;
                this.frames = null;
                break;

            case 7:
                this.storyLines = null;
                break;
        }

    }

    public final void setState(byte newState) {
        this.mode = newState;
        this.clearKeys();
        switch (this.mode) {
            case 2:
            case 3:
            case 4:
                // Gives drawCountdown and drawEnding 3 frames of plain backdrop before their
                // prompt appears. drawScrollingText ignores it.
                GameState.delay = 3;
                break;

        }

    }

    public final void loadAssets(byte assetType) {
        switch (assetType) {
            case 1:
                this.game.begin();
                break;

            case 2:
                GameState.music = new MidiPlayer("/res/backtown.mid");
                this.frames = new Sprite[3];
                this.frames[0] = GameState.loadSprite("story0.png");
                this.frames[1] = GameState.loadSprite("story1.png");
                this.frames[2] = GameState.loadSprite("story2.png");
                // Starting at 210, the bottom of the clip band, means the first line enters from
                // below on the next frames.
                GameState.scrollY = 210;
                GameState.page = 0;
                this.pageText = GameState.wrapText(GameState.getText(34), 240, this.game.font, true);
                this.textLines = GameState.wrapText(GameState.getText(35), 240, this.game.font, true);
                GameState.wrapText(GameState.getText(36), 240, this.game.font, true);
                // The three texts joined with blank lines form the scrolling body. pageText and
                // textLines are used only to place the page-change marks.
                this.storyLines = GameState.wrapText(GameState.getText(34) + "\n\n" + GameState.getText(35) + "\n\n" + GameState.getText(36), 240, this.game.font, true);
                break;

            case 7:
                GameState.scrollY = 210;
                // Which end text is shown depends on whether the sixth level's rank equals 3.
                if (LevelTable.levels[5].rank == 3) {
                    this.storyLines = GameState.wrapText(GameState.getText(37), 240, this.game.font, true);
                } else {
                    this.storyLines = GameState.wrapText(GameState.getText(38), 240, this.game.font, true);
                }
                break;

        }

    }

    private void drawIntro(Graphics g) {
        this.game.paint(g);
        // Three steps. finished resets to the prompt, the prompt waits for fire or back, and the
        // next frame after an answer stops and releases the music and moves to the menu state.
        if (this.finished) {
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            this.frameCount = 0;
            this.finished = false;
            this.showingMenu = true;
        } else if (this.showingMenu) {
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            // Text 11 is centred on screen. Texts 12 and 13 are anchored bottom-left and
            // bottom-right (36 and 40) as the two soft-key labels.
            GameState.drawText(g, GameState.getText(11), 160, 120, 17, 16777215, 144872);
            GameState.drawText(g, GameState.getText(12), 2, 235, 36, 16777215, 825635);
            GameState.drawText(g, GameState.getText(13), 318, 235, 40, 16777215, 825635);
            if (this.consumeKey(GameCanvas.keyFire)) {
                GameState.musicOn = true;
                this.showingMenu = false;
                // musicOn records the choice. The music started here is stopped by stopMusic on
                // the following frame.
                GameState.music.play(false);
            } else if (this.consumeKey(GameCanvas.keyBack)) {
                GameState.musicOn = false;
                this.showingMenu = false;
            }
        } else {
            stopMusic();
            System.gc();
            this.game.changeState(this.game.menuState, (byte) 1, (byte) 1);
        }
    }

    private void stopMusic() {
        // Leaves GameState.music null. pause checks for that, but the play call in paint does not.
        GameState.music.stop();
        GameState.music = null;
    }

    private void drawMenu(Graphics g) {
        Sprite.drawBackground(g, 0, 0, 320, 240);
        this.game.paint(g);
        g.setColor(16777215);
        g.drawString(GameState.getText(11), 160, 60, 17);
        this.game.buttons[0].draw(g, 7, 238, 36);
        this.game.buttons[1].draw(g, 314, 238, 40);
        if (this.consumeKey(GameCanvas.keyFire)) {
            GameState.musicOn = true;
            this.game.changeState(this.game.menuState, (byte) 1, (byte) 1);
        } else if (this.consumeKey(GameCanvas.keyBack)) {
            GameState.musicOn = false;
            // Back also resets GameState.selection to 0 before moving to the menu state.
            GameState.music.stop();
            GameState.selection = 0;
            this.game.changeState(this.game.menuState, (byte) 1, (byte) 1);
        }

    }

    private void drawCountdown(Graphics g) {
        if (GameState.delay > 0) {
            --GameState.delay;
            GameCanvas.drawBackdrop(g, 0, null);
        } else {
            g.setColor(16711680);
            g.drawString(GameState.getText(10), 160, 210, 17);
            if (this.consumeKey(GameCanvas.keyFire)) {
                // next is assigned after changeState, so that call runs before next is set.
                this.game.changeState(this.game.menuState, (byte) 1, (byte) 3);
                this.game.menuState.next = 1;
            }

        }
    }

    private void drawEnding(Graphics g) {
        if (GameState.delay > 0) {
            --GameState.delay;
            GameCanvas.drawBackdrop(g, 0, null);
            Sprite.drawBackground(g, 0, 0, 320, 240);
            g.drawString("你输了", 160, 10, 17);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            Sprite.drawBackground(g, 0, 0, 320, 240);
            g.drawString("你输了", 160, 10, 17);
            // Runs on every frame after the delay, until fire or back leaves the screen.
            GameState.saveData(true, null, "save");
            Sprite.drawBackground(g, 0, 0, 320, 240);
            g.drawString("你输了", 160, 10, 17);
            GameState.drawText(g, GameState.getText(10), 160, 200, 17, 16777215, 144872);
            this.game.buttons[0].draw(g, 7, 238, 36);
            // Fire and back lead to the same menu state with the same next value.
            if (this.pressKey(GameCanvas.keyFire)) {
                this.game.changeState(this.game.menuState, (byte) 1, (byte) 4);
                this.game.menuState.next = 1;
            } else if (this.pressKey(GameCanvas.keyBack)) {
                this.game.changeState(this.game.menuState, (byte) 1, (byte) 4);
                this.game.menuState.next = 1;
            }

        }
    }
}
