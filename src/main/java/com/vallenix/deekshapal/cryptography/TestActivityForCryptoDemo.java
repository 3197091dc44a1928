/*
 * Demo screen that encrypts or decrypts either typed text or a file at the root of external
 * storage, using a 16-character password. Each button validates its input, stores it in the shared
 * text fields and starts a CryptoTask; the task's two integer arguments pick the operation and the
 * mode. The task calls CryptoHelper on a background thread and writes its output back into those
 * fields. It then copies both fields into the text boxes on the UI thread.
 */
package com.vallenix.deekshapal.cryptography;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.vallenix.deekshapal.R;

import java.io.File;

import unnamed.CryptoHelper;

public class TestActivityForCryptoDemo extends AppCompatActivity {

    EditText encryptedEditText;
    EditText plainEditText;
    EditText passwordEditText;
    CheckBox filesCheckBox;
    View fileHint;

    /**
     * Shared by the click handlers, the background task and updateViews; the task both reads and
     * overwrites them.
     */
    String plainText;
    String password;
    String encryptedText;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crypto_demo);

        encryptedEditText  = (EditText)findViewById(R.id.Encrypted);
        plainEditText = (EditText)findViewById(R.id.PlainText);
        passwordEditText = (EditText)findViewById(R.id.password);
        filesCheckBox = (CheckBox)findViewById(R.id.FilesEncryption);
        fileHint = findViewById(R.id.fileHint);
        // Shows the file hint only while file mode is checked.
        filesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) fileHint.setVisibility(View.VISIBLE);
                else fileHint.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.encrypt).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                plainText = plainEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                // Input and password are both trimmed, and the password must be exactly 16
                // characters. Empty input falls into the same else branch, so it also shows the
                // password-length toast.
                if(plainText.trim().length() > 0 && password.trim().length() == 16) {
                    // In file mode, the input is a file name relative to the external storage root
                    // and must already exist there. Text mode skips this check.
                    if(!filesCheckBox.isChecked() || new File(Environment.getExternalStorageDirectory()
                            + "/" + plainText).exists()) {
                        // The first argument 1 means encrypt; the second is 1 for file mode and 0
                        // for text mode.
                        new CryptoTask().execute(1, (filesCheckBox.isChecked() ? 1 : 0));
                    } else {
                        Toast.makeText(TestActivityForCryptoDemo.this.getApplicationContext(), "Files is not present in the root of SD card", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TestActivityForCryptoDemo.this.getApplicationContext(), "Password length should be 16", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.decrypt).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                encryptedText = encryptedEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                if(encryptedText.trim().length() > 0 && password.trim().length() == 16) {
                    if(!filesCheckBox.isChecked() || new File(Environment.getExternalStorageDirectory()+ "/" + encryptedText).exists()) {
                        // Same checks as encrypt, with 2 selecting decryption and the encrypted
                        // box supplying the input.
                        new CryptoTask().execute(2, (filesCheckBox.isChecked() ? 1 : 0));
                    } else {
                        Toast.makeText(TestActivityForCryptoDemo.this.getApplicationContext(), "Files is not present in the root of SD card", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TestActivityForCryptoDemo.this.getApplicationContext(), "Password length should be 16", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void Encrypt(View view) {

    }

    public void DeCrypt(View view) {

    }

    /**
     * Runs performCrypto off the UI thread and updateViews back on it. params[0] equal to 1
     * encrypts and any other value decrypts. A nonzero params[1] selects file mode.
     */
    class CryptoTask extends AsyncTask<Integer, Void, Boolean> {

        @Override protected Boolean doInBackground(Integer... params) {
            return performCrypto(params);
        }

        @Override protected void onPostExecute(Boolean aBoolean) {
            updateViews(aBoolean);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Copies both fields into the boxes whatever the result, so the other box shows either the
         * output text or the generated file name.
         */
        protected void updateViews(Boolean result) {
            super.onPostExecute(result);
            plainEditText.setText(plainText);
            encryptedEditText.setText(encryptedText);
        }

        protected Boolean performCrypto(Integer... params) {
            if(params[0] == 1) {
                if(params[1] != 0) {
                    // The output file name is the input name with enc_ in front; for example,
                    // notes.txt becomes enc_notes.txt in the same root directory.
                    encryptedText = "enc_" + plainText;
                    return CryptoHelper.getInstance().encryptFile(Environment.getExternalStorageDirectory()
                                    + "/" + plainText, Environment.getExternalStorageDirectory()
                                    + "/" + encryptedText, password);
                } else {
                    encryptedText = CryptoHelper.getInstance().encryptText(plainText, password);
                }
            } else {
                if(params[1] != 0) {
                    // The output name gets a dec_ prefix, so decrypting enc_notes.txt writes
                    // dec_enc_notes.txt.
                    plainText = "dec_" + encryptedText;
                    return CryptoHelper.getInstance().decryptFile(Environment.getExternalStorageDirectory()
                                    + "/" + encryptedText, Environment.getExternalStorageDirectory()
                                    + "/" + plainText, password);
                } else {
                    plainText = CryptoHelper.getInstance().decryptText(encryptedText, password);
                }
            }
            // Both text modes return null; the only use of the result is being passed through to
            // updateViews.
            return null;
        }
    }

}
