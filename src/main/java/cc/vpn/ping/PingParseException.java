/*
 * Unchecked error raised when a ping summary line cannot be split into the expected fields; it
 * keeps a reference to the parser that raised it.
 */
package cc.vpn.ping;

class PingParseException extends RuntimeException {
    final PingOutputParser parser;

    public PingParseException(PingOutputParser parser, String message) {
        super(message);

        this.parser = parser;
    }
}
