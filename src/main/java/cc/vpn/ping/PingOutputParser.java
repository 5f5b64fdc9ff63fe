/*
 * Reads the text output of a ping command and extracts the average round-trip time. The summary
 * line it looks for is the first line that contains min/avg/max. The part after ' = ' is split on
 * slashes, and the leading digits of the second field are returned as an int, so fractions are
 * dropped. The method returns 0 when no summary line appears before the end of input or the
 * average field has no leading digits.
 */
package cc.vpn.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingOutputParser {
    private final InputStream input;

    public PingOutputParser(InputStream input) {
        this.input = input;
    }

    private int parseAverageLine(String line) {
        String[] lineParts = line.split(" = ");
        if (lineParts.length < 2) {
            throw new PingParseException(this, String.format("Ping line '%s' doesn't contain = sign representing the delimiter between text and values.", line));
        }

        // For a line like 'rtt min/avg/max/mdev = 10.1/23.7/40.2/5.0 ms' the fields are 10.1,
        // 23.7, 40.2 and '5.0 ms', and parseLeadingNumber turns 23.7 into 23.
        String[] values = lineParts[1].split("/");
        if (values.length < 3) {
            throw new PingParseException(this, String.format("Partial ping line '%s' doesn't contain enough values separated by slashes (should be at least 3)", line));
        }

        // parse average time
        return parseLeadingNumber(values[1]);
    }

    private static int parseLeadingNumber(String value) {
        if (value != null) {
            Pattern pattern = Pattern.compile("^([0-9]+)");
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                return Integer.valueOf(matcher.group(1));
            }
        }

        return 0;
    }

    public int readAverageTime() throws IOException {
        int result = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.input));
        String line = reader.readLine();
        while (line != null) {
            if (line.contains("min/avg/max")) {
                result = parseAverageLine(line);
                break;
            }

            line = reader.readLine();
        }

        return result;
    }
}
