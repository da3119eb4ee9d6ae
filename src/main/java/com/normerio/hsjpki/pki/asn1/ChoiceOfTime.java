/*
 * Represents an ASN.1 UTCTime or GeneralizedTime as a calendar fixed to GMT. Time strings are
 * parsed field by field into the calendar, and any +hhmm or -hhmm offset is folded in. toASN1
 * formats the calendar back into digits ending in Z for the current type. The type defaults to
 * UTC_TIME, and setTimeType changes only the output format.
 */
package com.normerio.hsjpki.pki.asn1;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChoiceOfTime
{
    /**
     * Fixed to GMT so that the fields set by parseTime and read by formatTime carry no local zone
     * offset.
     */
    private GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    private ASN1Type timeType = ASN1Type.UTC_TIME;

    public ChoiceOfTime()
    {
        this.calendar.setTime(new Date());
    }

    /**
     * Takes the time type from the element and its value as a String, and reports a malformed
     * value as ASN1Exception.
     */
    public ChoiceOfTime(ASN1 paramASN1)
    throws ASN1Exception
    {
        try
        {
            this.timeType = paramASN1.getType();

            parseTime((String)paramASN1.getValue());
        }
        catch (ParseException localParseException) {
            throw new ASN1Exception("ChoiceOfTime 타입이 없습니다.");
        }
    }

    public ChoiceOfTime(Date paramDate)
    {
        this.calendar.setTime(paramDate);
    }

    public ChoiceOfTime(String paramString, ASN1Type paramASN1Type)
    throws ParseException
    {
        this.timeType = paramASN1Type;

        parseTime(paramString);
    }

    /**
     * Keeps the last two digits, zero-filled. For example, 7 gives "07" and 2049 gives "49", which
     * is how formatTime writes UTCTime years.
     */
    private static String pad(int paramInt)
    {
        String str = new String("0").concat(String.valueOf(paramInt));

        return str.substring(str.length() - 2);
    }

    private void parseTime(String paramString)
    throws ParseException
    {
        int i = 0;
        int j = 0;
        // Field 14 is MILLISECOND: the encoded time has none, so the calendar's start time must not
        // leave any behind.
        this.calendar.set(14, 0);
        try {
            // 위치를 필드 끝으로 먼저 옮긴 뒤 값을 읽는다 (오류 위치는 필드의 끝)
            while (j < paramString.length() - 1)
            {
                switch (i)
                {
                    case 0:
                        if (this.timeType.equals(ASN1Type.UTC_TIME))
                        {
                            j += 2;

                            int k = Integer.parseInt(paramString.substring(j - 2, j));
                            // Two-digit years 00 to 49 become 2000 to 2049, and 50 to 99 become
                            // 1950 to 1999. For example, 49 gives 2049 and 50 gives 1950.
                            int m = k + (k < 50 ? 2000 : 1900);

                            this.calendar.set(1, m);
                        }
                        else
                        {
                            j += 4;

                            // Every type other than UTC_TIME reads a four-digit year.
                            this.calendar.set(1, new Integer(paramString.substring(j - 4, j)).intValue());
                        }
                        break;
                    case 1:
                        j += 2;
                        // Calendar months count from 0, so "01" is stored as 0 for January.
                        this.calendar.set(2, new Integer(paramString.substring(j - 2, j)).intValue() - 1);
                        break;
                    case 2:
                        j += 2;
                        this.calendar.set(5, new Integer(paramString.substring(j - 2, j)).intValue());
                        break;
                    case 3:
                        j += 2;
                        this.calendar.set(11, new Integer(paramString.substring(j - 2, j)).intValue());
                        break;
                    case 4:
                        j += 2;
                        this.calendar.set(12, new Integer(paramString.substring(j - 2, j)).intValue());
                        break;
                    case 5:
                        j += 2;
                        this.calendar.set(13, new Integer(paramString.substring(j - 2, j)).intValue());
                        break;
                    case 6:
                        // An offset of +hhmm means local time is ahead of GMT, so its hours and
                        // minutes are subtracted, and -hhmm adds them. For example, 120000+0900
                        // becomes 03:00 GMT. Any other character here, such as a
                        // fractional-seconds dot, ends parsing, and the rest of the string is
                        // ignored.
                        if (paramString.charAt(j) == '+')
                        {
                            j++;

                            j += 2;
                            this.calendar.add(11, -new Integer(paramString.substring(j - 2, j)).intValue());
                            j += 2;
                            this.calendar.add(12, -new Integer(paramString.substring(j - 2, j)).intValue());
                        }
                        else if (paramString.charAt(j) == '-')
                        {
                            j++;

                            j += 2;
                            this.calendar.add(11, new Integer(paramString.substring(j - 2, j)).intValue());
                            j += 2;
                            this.calendar.add(12, new Integer(paramString.substring(j - 2, j)).intValue());
                        }
                        j = paramString.length();
                        break;
                    case 7:
                        j = paramString.length();
                        break;
                    default:
                        break;
                }
                i++;
            }
        }
        catch (NumberFormatException localNumberFormatException)
        {
            throw new ParseException("일자(date) 파싱 오류.", j);
        }
    }

    private String formatTime()
    {
        String str = new String();

        if (this.timeType.equals(ASN1Type.UTC_TIME))
            str = str.concat(pad(this.calendar.get(1)));
        else {
            str = str.concat(String.valueOf(this.calendar.get(1)));
        }
        // Writes the calendar month plus one and always ends with Z because the calendar is in
        // GMT. Seconds are always written and a fraction never is.
        return str.concat(pad(this.calendar.get(2) + 1)).concat(pad(this.calendar.get(5))).concat(pad(this.calendar.get(11))).concat(pad(this.calendar.get(12))).concat(pad(this.calendar.get(13))).concat("Z");
    }

    public ASN1Type getTimeType()
    {
        return this.timeType;
    }

    public void setTimeType(ASN1Type paramASN1Type)
    {
        this.timeType = paramASN1Type;
    }

    public Date getDate()
    {
        return this.calendar.getTime();
    }

    public ASN1 toASN1()
    {
        ASN1 localASN1 = null;
        try
        {
            // If createWithValue throws InstantiationException, the exception is dropped and null
            // is returned.
            localASN1 = ASN1Type.createWithValue(this.timeType, formatTime());
        }
        catch (InstantiationException localInstantiationException)
        {
        }
        return localASN1;
    }

    @Override
    public String toString()
    {
        return this.calendar.getTime().toString();
    }
}
