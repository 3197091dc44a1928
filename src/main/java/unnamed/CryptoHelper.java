/*
 * Encrypts and decrypts files and strings with AES using a caller-supplied key string, and
 * decrypts an image file in the background before showing it. Every call builds a fresh key spec
 * and Cipher, so the shared instance keeps no state between calls. File methods stream 1024-byte
 * chunks through the cipher and return a boolean. Text methods carry ciphertext as Base64 and
 * return an empty string on failure. Data must be decrypted with the same key bytes it was
 * encrypted with.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    /**
     * ECB needs no IV, so only the key has to be kept with the ciphertext. PKCS5 padding always
     * adds 1 to 16 bytes, so a 1000-byte file encrypts to 1008 bytes and a 1024-byte file to 1040.
     */
    private final static String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    private CryptoHelper() {
    }

    public boolean encryptFile(String filePath, String encFilepath, String randomKey) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            FileOutputStream fos = new FileOutputStream(encFilepath);

            // The key is the UTF-8 bytes of randomKey, and AES accepts only 16, 24 or 32 of them.
            // Any other length makes init throw InvalidKeyException, which is caught and gives
            // false.
            SecretKeySpec sks = new SecretKeySpec(randomKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, sks);

            byte[] buffer = new byte[1024];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                // update may hold back a partial block and return null, hence the check; the held
                // bytes come out of doFinal.
                byte[] dump = cipher.update(buffer, 0, count);
                if (dump != null)
                    fos.write(dump);
            }
            // doFinal emits the last padded block; without it the output would be short and would
            // fail to decrypt.
            byte[] dump = cipher.doFinal();
            if (dump != null)
                fos.write(dump);
            fis.close();
            fos.flush();
            fos.close();
            // Every caught exception leads to false, and by then the output file may already exist
            // with partial content.
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean decryptFile(String encFilepath, String filePath, String randomKey) {
        try {
            FileInputStream fis = new FileInputStream(encFilepath);
            FileOutputStream fos = new FileOutputStream(filePath);


            SecretKeySpec sks = new SecretKeySpec(randomKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, sks);

            byte[] buffer = new byte[1024];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                byte[] dump = cipher.update(buffer, 0, count);
                if (dump != null)
                    fos.write(dump);
            }
            // The padding is checked and stripped here, so a wrong key or a truncated file usually
            // ends as BadPaddingException or IllegalBlockSizeException, giving false.
            byte[] dump = cipher.doFinal();
            if (dump != null)
                fos.write(dump);
            fis.close();
            fos.flush();
            fos.close();
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String encryptText(String str, String randomKey) {
        String result = "";
        try {
            SecretKeySpec sks = new SecretKeySpec(randomKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            // The plaintext uses the platform default charset, and decryptText rebuilds it with
            // the same default. Base64.DEFAULT ends with a newline, which trim removes. An empty
            // result only means failure, since even empty input encrypts to one 16-byte block.
            result = Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.DEFAULT).trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String decryptText(String str, String randomKey) {
        // Decoding runs before the try block, so input that is not valid Base64 throws
        // IllegalArgumentException to the caller rather than returning an empty string.
        byte[] strBytes = Base64.decode(str, Base64.DEFAULT);
        String sourceString = "";

        try {
            SecretKeySpec sks = new SecretKeySpec(randomKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decrypted = cipher.doFinal(strBytes);
            sourceString = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceString;
    }

    /**
     * Decrypts sourcePath into targetPath off the main thread, then loads targetPath into
     * imageView on the main thread. The result of decryptFile is not checked, so the load runs
     * either way.
     */
    public static class DecryptImageTask extends AsyncTask<Void, Void, String> {
        Context context;
        String sourcePath;
        String targetPath;
        ImageView imageView;

        public DecryptImageTask(Context context, String sourcePath, String targetPath, ImageView imageView) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.imageView = imageView;
            this.context = context;
        }


        @Override
        protected String doInBackground(Void... params) {
            CryptoHelper.getInstance().decryptFile(sourcePath, targetPath, "YOUR_AES_KEY_16B");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Picasso.with(context).load(new File(targetPath)).into(imageView);
        }
    }
}
