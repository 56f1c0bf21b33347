/*
 * Checks two parts of the applet in isolation: parsing a protocol record, and the encrypt
 * routine's output layout.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class PlistPartsTest
{
    @Test
    public void protocolRecordGivesFieldsAndStatusColour() throws Exception
    {
        // The short 5 is the length of "a|b|c", whose three parts become status, text and message.
        byte[] record = {6, 0, 5, 'a', '|', 'b', '|', 'c'};
        PromosPlist p = new PromosPlist(new PromosPlistApplet(), 1, 36);
        p.readShape(new DataInputStream(new ByteArrayInputStream(record)));
        assertEquals("a", p.getStatus());
        assertEquals("b", p.getText());
        assertEquals("c", p.getMsg());
        assertEquals(Color.blue, p.getColor());
    }

    @Test
    public void encryptGivesTwoCharactersForEachCharacterAndTheSalt()
    {
        String in = "Key!";
        String out = GCONST.encrypt(in, 1);
        assertEquals(2 * in.length() + 2, out.length());
        for (int i = 0; i < in.length(); i++) {
            // The two output characters of input character i carry en: its high nibble is the low
            // nibble of the first character, and its low nibble is the high nibble of the second.
            int en = ((out.charAt(2 * i) & 0x0f) << 4) | ((out.charAt(2 * i + 1) >> 4) & 0x0f);
            assertEquals((2 * i % 24 + GCONST.ENCODE_KEY_VAL + in.charAt(i)) & 0xff, en);
        }
    }
}
