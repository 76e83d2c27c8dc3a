package t3.utils.bson.shell;

/**
 * Turns Java's text of a double into the number form the shell prints, for example "5.0" gives
 * "5" and "1.5E10" gives "15000000000".
 */
class DoubleFormatter
{
    public String format(String representation)
    {
        switch(representation)
        {
            case "NaN":
            case "Infinity":
            case "-Infinity":
                return representation;
            case "-0.0":
                // BigDecimal has no negative zero; the shell prints it as -0.
                return "-0";
            default:
                break;
        }

        try
        {
            java.math.BigDecimal value = new java.math.BigDecimal(representation).stripTrailingZeros();
            // Very large or small exponents keep the exponent form, as 1e+300 or 1e-300.
            if(Math.abs(value.precision() - value.scale()) > 21)
                return value.toString().replace("E", "e");
            return value.toPlainString();
        }
        catch(NumberFormatException e)
        {
            return representation;
        }
    }
}
