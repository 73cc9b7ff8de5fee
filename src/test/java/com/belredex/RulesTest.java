/*
 * Checks the app's helper classes against fixed inputs and expected outputs, covering signing and
 * encryption, date and code parsing, local storage, upload and day counting. The class extends
 * AppTest, so the servers are restarted before each test and MyApp is running. The database test
 * and the upload test depend on that, because they go through the app's Api and the server at
 * PrefDef.URL.
 */
package com.belredex;

import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.net.HyOAuthClient;
import com.belredex.net.HyParameter;
import com.belredex.qiandao.AppTest;
import com.belredex.qiandao.utils.ModifyLogsUtils;
import com.belredex.qiandao.utils.SignCodeUtils;
import com.belredex.qiandao.utils.TimeUtils;
import com.belredex.utils.DES;
import com.belredex.utils.DesUtils;
import com.belredex.utils.JudgeDate;
import com.belredex.utils.UploadUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the app's own helper classes carry. */
public class RulesTest extends AppTest {
    @Test
    public void oauthSignatureIsTheHmacSha1OfTheSortedBaseString() {
        // The worked example of the OAuth 1.0 specification (RFC 5849, 1.2).
        List<HyParameter> params = new ArrayList<>(Arrays.asList(
                new HyParameter("oauth_consumer_key", "dpx95u4j0o4d8s18"), new HyParameter("oauth_token", "nnpp935s01sl7vtp"),
                new HyParameter("oauth_signature_method", "HMAC-SHA1"), new HyParameter("oauth_timestamp", "1191242096"),
                new HyParameter("oauth_nonce", "kllo9940pd9333jh"), new HyParameter("oauth_version", "1.0")));
        // The URL still carries its query, so the query pairs must be signed along with the oauth
        // parameters for the expected value to match. The call signs a GET even though the method
        // name says post.
        String signature = new HyOAuthClient().getOauthPostSign("http://photos.example.net/photos?file=vacation.jpg&size=original",
                "GET", "kd94hf93k423kf44", "pfkkdhi9sl3r4s00", params);
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", signature);
    }

    @Test
    public void desEncryptsSoThatTheServerKeyDecrypts() throws Exception {
        // One class encrypts and another decrypts with the same eight-character key (DES keys are
        // eight bytes). The two must agree on mode, padding and text encoding, or the plaintext
        // will not come back.
        String secret = new DES("12345678").encrypt("LoginId#Password");
        assertNotEquals("LoginId#Password", secret);
        assertEquals("LoginId#Password", DesUtils.DecryptDoNet(secret, "12345678"));
    }

    @Test
    public void judgeDateAcceptsOnlyRealDatesOfThePattern() {
        // The leap day is valid only in the leap year, so the check must not accept a day that
        // would roll into the next month. An unpadded month or day must fail the two-digit
        // pattern.
        assertTrue(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("2015-02-29", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("2016-2-9", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
    }

    @Test
    public void anEventSurvivesTheDatabaseRoundTrip() {
        // The event is saved under id 77 and read back by that id. The Chinese title and address
        // show that text survives storage, and the nested Fields list must be stored and rebuilt
        // as well.
        Event event = new Event();
        event.EventId = 77;
        event.UserId = 5001;
        event.Title = "年会";
        event.Address = "上海";
        event.DateFrom = "2026-12-17 09:00";
        event.DateTo = "2026-12-18 18:00";
        event.IsSignCodeEncrypt = true;
        com.belredex.entry.JoinField name = new com.belredex.entry.JoinField();
        name.DisplayName = "姓名";
        event.Fields = Arrays.asList(name);
        app().Api.db.SaveOneEvent(event);
        Event back = app().Api.db.GetEventByEventId(77);
        assertEquals("年会", back.Title);
        assertEquals("上海", back.Address);
        assertEquals("2026-12-17 09:00", back.DateFrom);
        assertTrue(back.IsSignCodeEncrypt);
        assertEquals("姓名", back.Fields.get(0).DisplayName);
    }

    @Test
    public void anUploadedFileIsStoredOnTheServerUnderTheReturnedPath() throws Exception {
        // The file holds exactly four bytes, so reading four bytes back from the server shows the
        // whole body was stored.
        File file = File.createTempFile("head", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        String answer = UploadUtil.uploadFile(file);
        // The raw answer is the assertion message, so a failed upload shows the server's reply.
        assertTrue(answer, answer.contains("\"success\":true"));
        String path = new org.json.JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("Path");
        // The returned Path is resolved against PrefDef.URL, which makes a relative path work and
        // lets an absolute one replace the base.
        try (java.io.InputStream in = new java.net.URL(new java.net.URL(com.belredex.net.PrefDef.URL), path).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
    }

    @Test
    public void aScannedLinkSignsInWithItsCodeAndAPlainCodeIsTrimmed() {
        // Covers a code taken from a query parameter, a code taken from the last path segment, and
        // a bare code with its surrounding spaces trimmed.
        assertEquals("A100", SignCodeUtils.processCode("https://m.example/s?code=A100&x=1"));
        assertEquals("A100", SignCodeUtils.processCode("https://m.example/s/A100"));
        assertEquals("nbsmt123", SignCodeUtils.processCode("  nbsmt123 "));
    }

    @Test
    public void aFieldChangedTwiceKeepsItsFirstOldValue() {
        EventUser user = new EventUser();
        user.JoinId = 3001;
        JoinModifyLogs logs = new JoinModifyLogs();
        List<FieldModifyDetail> details = new ArrayList<>();
        // Company is changed from A to B and then from B to C, yet only one entry remains, with
        // old value A and value C. The entry records the net change, and the JoinId comes from the
        // user.
        ModifyLogsUtils.buildNewLogs(logs, details, user, "Company", "A", "B");
        ModifyLogsUtils.buildNewLogs(logs, details, user, "Company", "B", "C");
        assertEquals(1, logs.FieldList.size());
        assertEquals("A", logs.FieldList.get(0).OldValue);
        assertEquals("C", logs.FieldList.get(0).Value);
        assertEquals(3001, logs.JoinId);
    }

    @Test
    public void daysBetweenCountsBothEnds() throws Exception {
        // Both ends are counted: the leap-year span into March counts three days, and a single day
        // counts one.
        assertEquals(3, TimeUtils.daysBetween("2020-02-28", "2020-03-01"));
        assertEquals(1, TimeUtils.daysBetween("2020-01-01", "2020-01-01"));
    }
}
