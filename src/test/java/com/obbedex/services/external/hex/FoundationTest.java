/*
 * Tests building blocks of the SDK under Robolectric. JsonMapper maps server JSON onto annotated
 * beans, with each mapping checked in both directions by parse, serialize and parse again.
 * DesCipher and CacheCodec round-trip data, and altered input makes them return an empty string or
 * null. ImageLoader shows a local PNG in an ImageView and serves it from its cache. Because
 * ImageLoader decodes off the main thread, its test sleeps and idles the main looper until the
 * view has a drawable.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void serverBodyParsesIntoBeanAndBack() {
        // The body mixes snake_case keys, a non-ASCII string, a boolean, a nested object and a
        // list of objects.
        String body = "{\"code\":0,\"msg\":\"ok\",\"user_id\":42,\"nickname\":\"小明\",\"is_set_psw\":true,"
                + "\"vip_info\":{\"name\":\"Gold\",\"level\":3},"
                + "\"items\":[{\"action\":\"coupon\",\"action_type\":1},{\"action\":\"gift\",\"action_type\":2}]}";
        // Keys map to the bean's own names: user_id to getUid, vip_info.name to getLevelName, and
        // action_type inside items to getActionType.
        UserInfoResponse info = JsonMapper.fromJson(body, UserInfoResponse.class);
        assertTrue(info.isSuccess());
        assertEquals("ok", info.getMsg());
        assertEquals(42, info.getUid());
        assertEquals("小明", info.getNickName());
        assertTrue(info.isSetPsw());
        assertEquals(3, info.getVipInfo().getLevel());
        assertEquals("Gold", info.getVipInfo().getLevelName());
        assertEquals(2, info.getItems().size());
        assertEquals("gift", info.getItems().get(1).getAction());

        // Parsing the serialized bean again must give the same values, so toJson has to write the
        // same keys that fromJson reads.
        UserInfoResponse back = JsonMapper.fromJson(JsonMapper.toJson(info), UserInfoResponse.class);
        assertEquals(42, back.getUid());
        assertEquals("Gold", back.getVipInfo().getLevelName());
        assertEquals(2, back.getItems().get(1).getActionType());

        GiftCard card = JsonMapper.fromJson("{\"card_no\":\"G1\",\"balance_minor\":500}", GiftCard.class);
        GiftCard cardBack = JsonMapper.fromJson(JsonMapper.toJson(card), GiftCard.class);
        // Only card_no is checked after the round trip. It comes back as getCardId.
        assertEquals("G1", cardBack.getCardId());
    }

    public static class Scores {
        @Expose2 @FieldKey("id") private Integer id;
        @Expose2 @FieldKey("vip") private Boolean vip;
        @Expose2 @FieldKey("name") private String name;
        /**
         * note starts as "none", so the test shows whether a JSON null overwrites a field's
         * default.
         */
        @Expose2 @FieldKey("note") private String note = "none";
        @Expose2 @FieldKey("tags") private ArrayList<String> tags;
        @Expose2 @FieldKey("scores") private List<Long> scores;
        @Expose2 @FieldKey("level") private int level;
    }

    @Test
    public void boxedStringAndListFieldsTakeTheirValuesBothWays() {
        Scores scores = JsonMapper.fromJson("{\"id\":7,\"vip\":true,\"name\":12345,\"note\":null,\"tags\":null,"
                + "\"scores\":[1,2,30000000000],\"level\":4}", Scores.class);
        assertEquals(Integer.valueOf(7), scores.id);
        assertEquals(Boolean.TRUE, scores.vip);
        // The JSON number 12345 is read into a String field as the text "12345".
        assertEquals("12345", scores.name);
        // An explicit null replaces the default "none".
        assertNull(scores.note);
        // 30000000000 is beyond int range, so the List<Long> must keep it exact rather than
        // narrowing it.
        assertEquals(Arrays.asList(1L, 2L, 30000000000L), scores.scores);
        assertEquals(4, scores.level);
        // Truncated JSON makes fromJson return null rather than throw.
        assertNull(JsonMapper.fromJson("{\"id\":7,", Scores.class));

        Scores back = JsonMapper.fromJson(JsonMapper.toJson(scores), Scores.class);
        assertEquals(Integer.valueOf(7), back.id);
        assertEquals(Arrays.asList(1L, 2L, 30000000000L), back.scores);
        // tags was null on the way in and is still null after the round trip, not an empty list.
        assertNull(back.tags);
    }

    @Test
    public void desCipherAndCacheCodecRoundTripAndRejectTampering() throws Exception {
        DesCipher des = new DesCipher();
        // The ciphertext comes back as hex text, and decrypting with the same default key restores
        // the string.
        String hex = des.encryptWithDefaultKey("platform-token-123");
        assertEquals("platform-token-123", des.decryptWithDefaultKey(hex));
        char last = hex.charAt(hex.length() - 1);
        // Changes only the last hex digit: a 0 becomes 1, and any other digit becomes 0.
        String tampered = hex.substring(0, hex.length() - 1) + (last == '0' ? '1' : '0');
        // Altered ciphertext decrypts to an empty string, not to partial text and not to an
        // exception.
        assertEquals("", des.decryptWithDefaultKey(tampered));

        CacheCodec codec = new CacheCodec(RuntimeEnvironment.getApplication());
        byte[] payload = "cached payload".getBytes(StandardCharsets.UTF_8);
        // encodePayload needs the Context given to the constructor; the packed bytes decode back
        // to the original payload.
        byte[] packed = codec.encodePayload(payload);
        assertArrayEquals(payload, codec.decodePayload(packed));
        // XOR with 0x55 flips four bits of the middle byte. decodePayload then returns null.
        packed[packed.length / 2] ^= 0x55;
        assertNull(codec.decodePayload(packed));
    }

    @Test
    public void imageLoaderLoadsAndCachesBitmapForImageView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "ad.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 8x6 PNG is written to the cache directory. Its width of 8 identifies it later.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageLoader loader = new ImageLoader(context);
        ImageView view = new ImageView(context);
        // setLocal(true) makes the path a local file, and setCache(true) keeps the decoded bitmap
        // in the loader's cache.
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions().setLocal(true).setCache(true);
        loader.display(file.getPath(), view, options);
        // Up to 200 rounds of 10 ms, about 2 seconds, let the background decode finish and its
        // result post to the main looper.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        // With the file deleted, loadSync can only answer from the cache, and it returns the very
        // Bitmap the view shows.
        assertTrue(file.delete());
        assertSame(shown, loader.loadSync(file.getPath(), options));

        // Rebound to the cached image while a load of another image for it is pending, the view
        // keeps the cached one.
        File other = new File(context.getCacheDir(), "other.png");
        out = new FileOutputStream(other);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        loader.display(other.getPath(), view, options);
        // Waits until the load of the other image has posted work to the main looper, which is
        // then no longer idle, without running that work. That load's result is therefore still
        // pending when the view is rebound.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Rebinding the view to the cached image and then idling runs the pending result of the
        // other load. The assert shows that the view keeps the cached bitmap.
        loader.display(file.getPath(), view, options);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
