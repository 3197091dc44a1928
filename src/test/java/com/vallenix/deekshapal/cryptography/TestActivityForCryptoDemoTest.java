/*
 * Exercises the crypto demo screen, a fresh one for each case. In text mode, PlainText is
 * encrypted into Encrypted with a 16-character password and decrypted back. In file mode the
 * fields hold file names in the external storage root, and the outputs get enc_ and dec_ prefixes.
 * click waits for a watched field to change, because the result appears after the button's click
 * returns.
 */
package com.vallenix.deekshapal.cryptography;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TestActivityForCryptoDemoTest {
    /**
     * Sixteen characters, the length the screen demands, as the short-password case shows.
     */
    private static final String PASSWORD = "0123456789abcdef";
    private TestActivityForCryptoDemo activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivityForCryptoDemo.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * before is the field's text at the tap and the wait ends once it differs, so before has to
     * differ from the expected result.
     */
    private void click(int id, EditText waitFor, String before) {
        activity.findViewById(id).performClick();
        Screens.idleUntil(() -> !waitFor.getText().toString().equals(before));
    }

    @Test
    public void textEncryptsAndDecryptsBack() {
        field(R.id.PlainText).setText("deeksha notes");
        field(R.id.password).setText(PASSWORD);
        // Encrypted starts empty, so any text there is the cipher.
        click(R.id.encrypt, field(R.id.Encrypted), "");
        String encrypted = field(R.id.Encrypted).getText().toString();
        assertNotEquals("deeksha notes", encrypted);

        // PlainText is cleared so that the decrypted text cannot be mistaken for leftover input.
        field(R.id.PlainText).setText("");
        click(R.id.decrypt, field(R.id.PlainText), "");
        assertEquals("deeksha notes", field(R.id.PlainText).getText().toString());
    }

    @Test
    public void fileEncryptsToEncAndDecryptsToDec() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The root may not exist in the test filesystem, so it is created before the file is
        // written.
        root.mkdirs();
        byte[] content = "a page of notes".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(root, "notes.txt").toPath(), content);
        // Switches to file mode, where the fields hold file names.
        activity.findViewById(R.id.FilesEncryption).performClick();
        field(R.id.PlainText).setText("notes.txt");
        field(R.id.password).setText(PASSWORD);

        click(R.id.encrypt, field(R.id.Encrypted), "");
        assertEquals("enc_notes.txt", field(R.id.Encrypted).getText().toString());
        byte[] encrypted = Files.readAllBytes(new File(root, "enc_notes.txt").toPath());
        assertNotEquals(new String(content, StandardCharsets.UTF_8), new String(encrypted, StandardCharsets.UTF_8));

        // PlainText still holds notes.txt, so that is the before value. The output is named dec_
        // plus the encrypted file's name.
        click(R.id.decrypt, field(R.id.PlainText), "notes.txt");
        assertEquals("dec_enc_notes.txt", field(R.id.PlainText).getText().toString());
        assertArrayEquals(content, Files.readAllBytes(new File(root, "dec_enc_notes.txt").toPath()));
    }

    @Test
    public void shortPasswordAndMissingFileGetTheScreensMessages() {
        field(R.id.PlainText).setText("text");
        field(R.id.password).setText("short");
        // There is no wait here: the length check answers at once with a toast.
        activity.findViewById(R.id.encrypt).performClick();
        assertEquals("Password length should be 16", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.FilesEncryption).performClick();
        // File mode shows the hint about the SD card root.
        assertTrue(activity.findViewById(R.id.fileHint).isShown());
        field(R.id.PlainText).setText("missing.txt");
        field(R.id.password).setText(PASSWORD);
        activity.findViewById(R.id.encrypt).performClick();
        // The name is checked against the storage root before anything is encrypted.
        assertEquals("Files is not present in the root of SD card", ShadowToast.getTextOfLatestToast());
    }
}
