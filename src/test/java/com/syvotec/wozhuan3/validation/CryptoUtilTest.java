package com.syvotec.wozhuan3.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.syvotec.wozhuan3.utils.Base64CodecImpl;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.StringEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    private static final String JSON = "{\"deviceId\":\"abc\",\"body\":\"验证码 1234 \uD83D\uDE00\"}";

    @Test
    public void cryptIsItsOwnInverseThroughBase64() {
        String crypted = CryptoUtil.crypt(JSON, "emailquota");
        assertNotEquals(JSON, crypted);
        String wire = Base64Utils.base64NoWrapEncode(crypted);
        assertEquals(JSON, CryptoUtil.crypt(Base64Utils.base64Decode(wire), "emailquota"));
        assertEquals(JSON, CryptoUtil.crypt(JSON, ""));
    }

    @Test
    public void encryptedBytesDecodeAgain() {
        String wire = StringEncoder.getInstance().encode(CryptoUtil.encrypt("device-1", "k"));
        assertEquals("device-1", CryptoUtil.decrypt(StringEncoder.getInstance().decode(wire), "k"));
    }

    @Test
    public void payloadEnvelopeDecodesOnTheOtherSide() {
        Base64Codec codec = Base64CodecImpl.getInstance();
        RequestEnvelope<String> request = RequestBuilder.encrypt(codec, JSON, "regVip2");
        String param = PayloadEncoder.encode(request.getPayload());
        assertFalse(param.contains("+") || param.contains("/") || param.contains("="));
        // what the server reads from the query parameter
        assertEquals(JSON, RequestBuilder.decrypt(codec, new RequestEnvelope<String>(param), "regVip2"));
        // a reply the server builds the same way with the reply key
        String reply = codec.encode(CryptoUtil.crypt("OK", "regVip2Result"));
        assertEquals("OK", RequestBuilder.decrypt(codec, new RequestEnvelope<String>(reply), "regVip2Result"));
    }
}
