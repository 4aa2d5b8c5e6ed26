/*
 * Persists OAuth tokens in a single JSON file, keyed by user name, with each entry holding
 * accessToken, refreshToken and expiresIn. setFilePath must be called before loadToken or
 * storeToken, because both go through loadTokensFile, which creates an empty file if none exists.
 * storeToken reads the whole file, replaces one user's entry and rewrites the file, keeping other
 * users' entries.
 */
package com.galvarix.commons.oauth2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.apache.oltu.oauth2.common.token.OAuthToken;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtil {

    /**
     * The private constructor means only the static methods are used.
     */
    private TokenUtil(){
    
    }
    
    /**
     * This path is static, so one file is shared by every caller in the JVM.
     */
    private static String filePath;

    public static OAuthToken loadToken(String user) {
        try {
            JSONObject json = loadTokensFile();
            // A user with no entry makes getJSONObject throw JSONException, which turns into a
            // null result.
            JSONObject entry = json.getJSONObject(user);
            return new BasicOAuthToken(
                    entry.getString("accessToken"),
                    entry.optLong("expiresIn", -1),
                    entry.optString("refreshToken", null),
                    null
            );
        } catch (IOException | JSONException ex) {
            // Null covers an unreadable file, an absent user, and an entry with no accessToken
            // alike.
            return null;
        }
    }

    public static void storeToken(String user, OAuthToken token) throws FileNotFoundException, IOException {
        JSONObject json = loadTokensFile();
        if (json.has(user)) {
            json.remove(user);
        }

        JSONObject entry = new JSONObject();
        entry.put("accessToken", token.getAccessToken());
        // org.json drops a key whose value is put as null, so a token with no refresh token is
        // stored without that field, and loadToken reads it back as null.
        entry.put("refreshToken", token.getRefreshToken());
        entry.put("expiresIn", token.getExpiresIn());
        json.put(user, entry);
        // The whole object is written back, so entries loaded for other users survive.
        saveTokensFile(json);
    }

    private static JSONObject loadTokensFile() throws IOException {
        File file = new File(filePath);

        if (!file.exists()) {
            // A missing file is first created containing {} so the read below can open it.
            saveTokensFile(null);
        }

        StringBuilder sb = new StringBuilder(512);
        try (FileInputStream fis = new FileInputStream(file);
             Reader r = new InputStreamReader(fis, "UTF-8")) {

            int c;
            while ((c = r.read()) != -1) {
                sb.append((char) c);
            }
        }
        try {
            return new JSONObject(sb.toString());
        } catch (Exception ex) {
            // Content that cannot be parsed counts as empty, so the next storeToken overwrites it
            // with only the new entry.
            return new JSONObject();
        }
    }

    private static void saveTokensFile(JSONObject content) throws FileNotFoundException, IOException {
        if (content == null) {
            content = new JSONObject();
        }
        try (OutputStream out = new FileOutputStream(new File(filePath))) {
            // The file is truncated and rewritten in full on each save.
            out.write(content.toString().getBytes());
        }

    }

    public static void setFilePath(String filePath) {
        TokenUtil.filePath = filePath;
    }
}
