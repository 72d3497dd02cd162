/*
 * Robolectric tests of the talking avatar (`CAFragmentAvatar`) in its host activity, with native
 * graphics and paused frames. `open` puts a conversation JSON into the host's intent, builds the
 * activity into the shared `controller` field and waits until the avatar is shown; `closeHost`
 * tears it down after each test unless the test already did. `png` writes solid 8x8 images into
 * the files dir, so `pixel` can tell which image a layer shows by its colour, and `box` reads the
 * layer's frame-layout margins and size. The tests cover loading the avatar and its background
 * from files, lip sync and timed expressions, expression layer swaps and added elements, the
 * tinted custom avatar, and the host's smile, blink, movement and teardown controls.
 */
package com.SyleNex.practice.speaknlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SyleNex.CATestCase;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The conversation game's talking avatar, hosted by ConversationGameAvatarNew. On a 400x800 dp
 * screen at density 1 the avatar is a 400 px square, so its layout data (0-100) maps to 4 px per
 * unit.
 */
@Config(qualifiers = "w400dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationGameAvatarTest extends CATestCase {

    /**
     * Set by `open`; a test that destroys the host itself sets it to null so `closeHost` skips it.
     */
    private ActivityController<ConversationGameAvatarNew> controller;

    /**
     * Animation frames run only as the test moves the clock on, so the avatar's moves don't
     * carry the clock past the times the test reads.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeHost() {
        if (controller != null) {
            // Destroying the host stops the avatar's timers between tests.
            controller.pause().stop().destroy();
        }
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by `ms`, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static JSONObject conversation(String phones, String expressions) throws Exception {
        // Phones and expressions are JSON strings with one inner array per line, and "avatar_2"
        // names the avatar's folder in the files dir.
        return new JSONObject().put("avatar", "avatar_2").put("friend_avatar_type", "1")
                .put("FriendPhoneMappings", phones).put("FriendExpressionMappings", expressions);
    }

    /**
     * Opens the host with the conversation and waits until the avatar is shown.
     */
    private CAFragmentAvatar open(JSONObject conversation) throws Exception {
        Intent intent = new Intent(context, ConversationGameAvatarNew.class)
                .putExtra(ConversationGameAvatarNew.EXTRA_CONVERSATION, conversation.toString());
        controller = Robolectric.buildActivity(ConversationGameAvatarNew.class, intent).setup();
        // The fragment is read right after `setup()`; the wait below covers its asynchronous load.
        CAFragmentAvatar avatar = controller.get().avatarFragment;
        View shown = controller.get().findViewById(R.id.avatarOuterContainer);
        assertTrue(idleUntil(() -> shown.getVisibility() == View.VISIBLE));
        return avatar;
    }

    private void png(String path, int color) throws Exception {
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        // A solid colour means any pixel identifies the image, so `pixel` reads only (0,0).
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int pixel(ImageView view) {
        // This assumes the layer's drawable is a `BitmapDrawable`.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static FrameLayout.LayoutParams box(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void hostShowsTheAvatarFromItsFilesAndIsToldWhenReady() throws Exception {
        png("Advance Conversation Game/avatar_2/face.png", Color.YELLOW);
        png("Advance Conversation Game/avatar_2/eye.png", Color.BLUE);
        png("Advance Conversation Game/images/garden.png", Color.GREEN);
        Files.write(new File(context.getFilesDir(), "Advance Conversation Game/avatar_2/avatar.json").toPath(),
                ("{\"images\":{\"faceCutOutTop\":{\"image\":\"face.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},"
                        + "\"leftEye\":{\"image\":\"eye.png\",\"top\":37.25,\"left\":39.5,\"width\":2.875,\"height\":2.875}}}")
                        .getBytes(StandardCharsets.UTF_8));
        CAFragmentAvatar avatar = open(conversation("[[[\"0\",\"AA\"]]]", "[[]]")
                .put("background_type", "2").put("background", "garden").put("background_blur", "2"));

        // At 4 px per layout unit, the avatar's 0-100 range spans 400 px.
        assertEquals(400, avatar.avatarContainer2.getLayoutParams().width);
        assertEquals(Color.YELLOW, pixel(avatar.faceCutOutTop2));
        assertEquals(Color.BLUE, pixel(avatar.leftEye2));
        // Layout units times 4: top 37.25 × 4 = 149, left 39.5 × 4 = 158, and width 2.875 × 4 =
        // 11.5, which truncates to 11.
        assertEquals(149, box(avatar.leftEye2).topMargin);
        assertEquals(158, box(avatar.leftEye2).leftMargin);
        assertEquals(11, box(avatar.leftEye2).width);
        // Background type "2" loads images/garden.png; the blur leaves a solid green image green.
        assertEquals(Color.GREEN, pixel(controller.get().findViewById(R.id.avatarBG)));
        // Told that the avatar is ready, the host has it speak the first line.
        assertTrue(idleUntil(() -> avatar.aaLips2.getVisibility() == View.VISIBLE));
    }

    @Test
    public void lineIsLipSyncedAndItsExpressionsGoBackAfterTheirDuration() throws Exception {
        // Each phone entry is a start time in ms and a mouth shape: "AA" at 0 and "S" at 600. The
        // expression runs from 0 to 400 ms.
        CAFragmentAvatar avatar = open(conversation("[[[\"0\",\"AA\"],[\"600\",\"S\"]]]",
                "[[{\"start\":\"0\",\"end\":\"400\",\"type\":[\"frown\",\"lbr\",\"rbr\"]}]]"));

        // "AA": the wide-open lips and the dropped chin, lower teeth down.
        assertTrue(idleUntil(() -> avatar.aaLips2.getVisibility() == View.VISIBLE
                && avatar.extendedChin2.getVisibility() == View.VISIBLE && avatar.bottomTeeth2.getVisibility() == View.GONE));
        // The frown shows the wrinkle layer.
        assertTrue(idleUntil(() -> avatar.wrinkleDisturbed2.getVisibility() == View.VISIBLE));
        assertTrue(avatar.isleftBrowRaise());
        assertTrue(avatar.isrightBrowRaise());
        // Each brow turns by its own settings: the left one about its right end by 7 degrees,
        // the right one about its left end by -7.
        Animation left = avatar.leftBrow2.getAnimation();
        Animation right = avatar.rightBrow2.getAnimation();
        // The rotation settings are read from the animation's private fields through reflection.
        assertEquals(7f, (float) ReflectionHelpers.getField(left, "mToDegrees"), 0);
        assertEquals(1f, (float) ReflectionHelpers.getField(left, "mPivotXValue"), 0);
        assertEquals(-7f, (float) ReflectionHelpers.getField(right, "mToDegrees"), 0);
        assertEquals(0f, (float) ReflectionHelpers.getField(right, "mPivotXValue"), 0);

        // After the expression's 400 ms, the wrinkle hides and both brows drop.
        idle(400);
        assertEquals(View.GONE, avatar.wrinkleDisturbed2.getVisibility());
        assertFalse(avatar.isleftBrowRaise());
        assertFalse(avatar.isrightBrowRaise());
        // The right brow's return animation starts from its raised angle of -7.
        assertEquals(-7f, (float) ReflectionHelpers.getField(avatar.rightBrow2.getAnimation(), "mFromDegrees"), 0);

        // "S" from 600 ms: lips back in the neutral smile, upper teeth up, tongue forward.
        assertTrue(idleUntil(() -> avatar.aaLips2.getVisibility() == View.GONE && avatar.tongue2.getVisibility() == View.VISIBLE
                && avatar.topTeeth2.getVisibility() == View.GONE && avatar.bottomTeeth2.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, avatar.smileLipsContainer.getVisibility());
    }

    @Test
    public void expressionSwapsLayersAndShowsNewElementsThenPutsThemBack() throws Exception {
        png("Advance Conversation Game/images/avatar2_eyeballtemp_sad.png", Color.RED);
        png("Advance Conversation Game/images/star.png", Color.MAGENTA);
        // The first replacement builds its file name from the left eye layer's own image plus the
        // "_sad" suffix; the two others add the star as new elements.
        CAFragmentAvatar avatar = open(conversation("[[]]", "[[{\"start\":\"0\",\"end\":\"500\",\"type\":[\"look left\"],"
                + "\"replace\":[{\"image1\":\"leftEye\",\"image2\":\"eye\",\"expressions\":\"_sad\"},"
                + "{\"image1\":\"newElement\",\"image2\":\"star\",\"top\":\"40\",\"left\":\"60\"},"
                + "{\"image1\":\"newElement\",\"image2\":\"star\",\"top\":\"10\",\"left\":\"5\",\"width\":\"27\",\"height\":\"27\"}]}]]"));

        ImageView star = (ImageView) avatar.customElementsContainer.getChildAt(0);
        assertEquals(Color.MAGENTA, pixel(star));
        // Without a size, top 40 and left 60 give margins of 20 and 30, not the 4 px per unit used
        // for sized elements.
        assertEquals(20, box(star).topMargin);
        assertEquals(30, box(star).leftMargin);
        // With a width and height the element is placed and sized in percent of the avatar.
        ImageView sized = (ImageView) avatar.customElementsContainer.getChildAt(1);
        // With a size, each value is times 4: top 10 gives 40, left 5 gives 20, and 27 gives 108
        // for both sides.
        assertEquals(40, box(sized).topMargin);
        assertEquals(20, box(sized).leftMargin);
        assertEquals(108, box(sized).width);
        assertEquals(108, box(sized).height);
        // The line's expression: the sad eye (its name from the layer's own image) and the star.
        assertTrue(idleUntil(() -> star.getVisibility() == View.VISIBLE));
        // While the expression runs, the left eye shows the red sad image.
        assertEquals(Color.RED, pixel(avatar.leftEye2));

        // At the expression's end time of 500 ms, the added element is hidden again.
        idle(500);
        assertEquals(View.GONE, star.getVisibility());
        // The avatar's own eye is back: none, as no eye file was given.
        assertNull(((BitmapDrawable) avatar.leftEye2.getDrawable()).getBitmap());
        // The head looks back to the centre.
        assertTrue(idleUntil(() -> box(avatar.faceElements2).leftMargin == 0));
    }

    @Test
    public void customAvatarIsBuiltAndTintedFromTheConversationsAttributes() throws Exception {
        // The source images are white, so each pixel shows exactly the tint colour.
        png("CustomAvatar/images/Face Shape 1.png", Color.WHITE);
        png("CustomAvatar/images/Shirt_layer1.png", Color.WHITE);
        JSONObject attribute = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\"},"
                + "\"hair\":{\"image\":\"Hair 2.png\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\"},"
                + "\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"color\":\"#000000\"},\"lips\":{\"image\":\"Lip1.png\",\"color\":\"#c04040\"},"
                + "\"clothes\":{\"image\":\"Shirt.png\",\"color\":\"#2040c0\"},\"nose\":{\"image\":\"Nose 1.png\",\"color\":\"#ecac92\"}}");
        // The left eye's layout comes from the images data with an empty image name, so only its
        // position and size matter.
        JSONObject data = new JSONObject().put("attribute", attribute).put("images", new JSONObject()
                .put("leftEye", new JSONObject("{\"image\":\"\",\"top\":50,\"left\":25,\"width\":5,\"height\":5}")));
        // Friend avatar type "2" reads the avatar as custom data from the "avatar" string instead
        // of a folder name.
        CAFragmentAvatar avatar = open(conversation("[[]]", "[[]]").put("friend_avatar_type", "2").put("avatar", data.toString()));

        assertEquals(Color.parseColor("#ecac92"), pixel(avatar.faceCutOutTop2));
        assertEquals(Color.parseColor("#2040c0"), pixel(avatar.kurta2));
        // Times 4: top 50 gives 200, left 25 gives 100, and width 5 gives 20.
        assertEquals(200, box(avatar.leftEye2).topMargin);
        assertEquals(100, box(avatar.leftEye2).leftMargin);
        assertEquals(20, box(avatar.leftEye2).width);
        // Clothes layers 2 and 3 are added over the tinted first one.
        assertEquals(2, avatar.clothesContainer.getChildCount());
    }

    @Test
    public void hostControlsSmileBlinkingAndMovementAndTeardownStopsTheAvatar() throws Exception {
        CAFragmentAvatar avatar = open(conversation("[[]]", "[[]]"));

        avatar.smile();
        // `idle(0)` runs only the tasks already due, such as those the call posted.
        idle(0);
        assertEquals(View.VISIBLE, avatar.smileLipsContainer.getVisibility());
        // The full smile is at scale 1 and hides the open lips; `neutralSmile` narrows it to 0.9.
        assertEquals(1f, avatar.smileLipsContainer.getScaleX(), 0);
        assertEquals(View.GONE, avatar.openLips2.getVisibility());
        avatar.neutralSmile();
        idle(0);
        assertEquals(0.9f, avatar.smileLipsContainer.getScaleX(), 0.001);

        avatar.stopBlinking();
        // Stopping blinking clears the timer and leaves the eyes open.
        assertNull(avatar.blinkingTimer);
        assertEquals(View.VISIBLE, avatar.eyeContianer.getVisibility());
        avatar.startBlinking();
        // A blink shows the closed eyes in place of the open ones, and 100 ms later swaps them
        // back.
        assertTrue(idleUntil(() -> avatar.closedEyes2.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, avatar.eyeContianer.getVisibility());
        idle(100);
        assertEquals(View.GONE, avatar.closedEyes2.getVisibility());
        assertEquals(View.VISIBLE, avatar.eyeContianer.getVisibility());

        // Movement off: the head goes back to the centre.
        avatar.stopRandomMovement();
        // After 300 ms the head is at margin 0 on both axes.
        idle(300);
        assertEquals(0, box(avatar.faceElements2).leftMargin);
        assertEquals(0, box(avatar.faceElements2).topMargin);
        // Movement on: a first pose, then the first step of the cycle brings the head back to the
        // centre and schedules the next one.
        avatar.startRandomMovement();
        assertTrue(avatar.isRandomMovementOn);
        // The scheduled timer is cancelled so the test can run step 1 of the cycle itself on a
        // known schedule.
        avatar.randomTimer1.cancel();
        new RandomMovementTask(avatar, 1).run();
        idle(0);
        // The step gives the face an animation and schedules the next step on `randomTimer2`.
        assertNotNull(avatar.faceElements2.getAnimation());
        assertNotNull(avatar.randomTimer2);

        controller.pause().stop().destroy();
        // Nulling the field keeps `closeHost` from destroying the host a second time.
        controller = null;
        // Teardown frees the bitmap caches, clears the blink timer and turns random movement off.
        assertNull(avatar.bitmapCache);
        assertNull(avatar.avatarBitmapCaches);
        assertNull(avatar.blinkingTimer);
        assertFalse(avatar.isRandomMovementOn);
        int played = avatar.idleStateIndex;
        // A real 200 ms sleep with no change to the idle-state index shows that nothing keeps
        // stepping the idle states after teardown.
        Thread.sleep(200);
        assertEquals(played, avatar.idleStateIndex);
    }
}
