/*
 * Sends queued requests to the gateway over TLS and hands each parsed result back to its receiver.
 * onStartCommand wraps the intent's request and receiver in an envelope and queues it. The base
 * class then calls prepare (prepareItem) on one thread and process (performRequest) on another.
 * performRequest opens a socket that trusts only the bundled CA, writes the request as a
 * length-framed, optionally deflated XML payload, reads one framed reply, and lets the request
 * parse the single child of the reply body. The receiver gets code 1 when work starts and code 3
 * or 4 when it ends.
 */
package cc.vpn.service;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cc.vpn.R;
import cc.vpn.VpnApplication;
import cc.vpn.content.Database;
import cc.vpn.network.Request;
import cc.vpn.network.RequestEnvelope;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class NetworkService extends PreparingNetworkService {
    private VpnApplication application;
    private IBinder binder = new NetworkServiceBinder(this);

    /**
     * Create SSL context without hostname checking
     * 
     * @param context
     *            the context to load our raw resource
     */
    private SSLContext createSslContext(Context context) throws IOException,
            KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        // load ca certificate
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The CA certificate comes from the app's raw resources, and the stream is closed even if
        // parsing fails.
        InputStream caInput = new BufferedInputStream(context.getResources()
                .openRawResource(R.raw.server));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // create key store with our trusted ca
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so the single CA added next is the only
        // trusted root for the connection.
        keyStore.load(null, null);

        keyStore.setCertificateEntry("ca", ca);

        // create trust manager factory with our ca
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // create ssl context using our trust manager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With no key managers the client presents no certificate; a null random source selects
        // the default one.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }

    /**
     * Reads the response from the server and parses it to a document.
     * 
     * @param in
     *            the input stream from the socket
     * @param request
     *            reference to the sent message
     * @return the document representation of the response
     * @throws JDOMException
     * @throws IOException
     */
    protected Document readResponse(InputStream in, Request request)
            throws JDOMException, IOException {
        // A reply frame is a header of ASCII digits ended by LF, optionally flagged with C for
        // compressed, followed by exactly that many payload bytes. For example, header bytes C, 1,
        // 2, CR, LF set the compressed flag, ignore the CR and expect 12 payload bytes. A Q in the
        // header, an early end of stream or any exception yields null; only a complete payload is
        // parsed as XML.
        Document d = null;
        String xml = null;

        try {
            int l;
            boolean readPayloadLen = true;
            boolean compressedData = false;
            int payloadLen = 0;

            ByteArrayOutputStream o = new ByteArrayOutputStream();
            StringBuilder quantity = new StringBuilder();

            while ((l = in.read()) != -1) {
                byte b = (byte) l;

                if (readPayloadLen) {
                    if (b >= 0x30 && b <= 0x39) {
                        // 0-9
                        quantity.append((char) b);
                    } else if (b == 0x0A) {
                        // LF
                        payloadLen = Integer.parseInt(quantity.toString());
                        Log.d("NetworkService",
                                String.format("Message length is %d",
                                        payloadLen));
                        readPayloadLen = false;
                    } else if (b == 0x51) {
                        Log.d("NetworkService", "Closing connection gracefully");
                        // ignore
                        break;
                    } else if (b == 0x43) {
                        // compressed
                        compressedData = true;
                    }
                } else {
                    // A declared length of 0 never matches here, so reading continues until the
                    // stream ends and the result is null.
                    if (payloadLen > 0) {
                        o.write(b);

                        --payloadLen;

                        if (payloadLen == 0) {
                            o.flush();

                            xml = decodeMessage(compressedData,
                                    o.toByteArray());

                            quantity = new StringBuilder();

                            o.reset();
                            // Reading stops after one message; any bytes that follow are left
                            // unread.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("NetworkService", "Connection was closed");
            return null;
        }

        if (xml != null) {
            // XML parse errors are not caught here and reach the caller as JDOMException.
            d = new SAXBuilder().build(new StringReader(xml));
        }

        return d;
    }

    /**
     * Decompress the data and return a string.
     * 
     * @param compressed
     *            if true, data is compressed and must be uncompressed
     * @param buf
     *            the message bytes
     * @return the extracted string as UTF-8 String
     * @throws UnsupportedEncodingException
     * @throws DataFormatException
     */
    protected String decodeMessage(boolean compressed, byte[] buf)
            throws UnsupportedEncodingException, DataFormatException {
        // A compressed payload starts with a 4-byte big-endian uncompressed size followed by
        // deflate data. A plain payload is the UTF-8 text itself.
        if (compressed) {
            if (buf.length < 4) {
                throw new DataFormatException("Message too short");
            }
            int uncompressedSize = 0;
            for (int i = 0; i < 4; ++i) {
                // The byte at position 3 - i is shifted left by 8*i, so bytes 00 00 01 00 give
                // 256.
                uncompressedSize |= (buf[3 - i] & 0Xff) << (i << 3);
            }
            // A set top bit makes the size negative, which is rejected rather than used as a
            // limit.
            if (uncompressedSize < 0) {
                throw new DataFormatException("Invalid uncompressed size");
            }

            Inflater decompresser = new Inflater();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try {
                decompresser.setInput(buf, 4, buf.length - 4);
                byte[] chunk = new byte[8192];
                int total = 0;
                // Inflates in 8 KiB chunks and never asks for more than the bytes still missing
                // from the declared size. The text is therefore at most that long, and it may be
                // shorter if the stream finishes first.
                while (total < uncompressedSize && !decompresser.finished()) {
                    int n = decompresser.inflate(chunk, 0,
                            Math.min(chunk.length, uncompressedSize - total));
                    // Zero output while the inflater needs more input or a dictionary means it
                    // cannot progress, so the loop stops with what it has.
                    if (n == 0 && (decompresser.needsInput()
                            || decompresser.needsDictionary())) {
                        break;
                    }
                    result.write(chunk, 0, n);
                    total += n;
                }
            } finally {
                decompresser.end();
            }

            return new String(result.toByteArray(), "UTF-8");
        } else {
            return new String(buf, "UTF-8");
        }
    }

    /**
     * Runs on the preparing thread before the request is processed. A request that reports itself
     * retryable against the database triggers a DATA_CHANGED broadcast.
     */
    protected void prepareItem(RequestEnvelope envelope) {
        // handle retryable flag
        Log.d("NetworkService", "onPrepareItemAsync: "
                + envelope.request.getClass().getSimpleName());
        Database database = application.getDatabase();
        boolean retryable = envelope.request.isRetryable(this, database);

        if (retryable) {
            LocalBroadcastManager manager = LocalBroadcastManager
                    .getInstance(this);
            manager.sendBroadcast(new Intent("cc.vpn.action.DATA_CHANGED"));
        }
    }

    /**
     * Serializes the request's payload as compact UTF-8 XML and writes one frame: a decimal length
     * line ended by CRLF, then the bytes.
     */
    protected void writeRequest(OutputStream out, Request request)
            throws IOException {
        Document d = request.buildPayload(this,
                application.getDatabase());
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        XMLOutputter writer = new XMLOutputter();
        Format config = Format.getRawFormat();
        config.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        config.setEncoding("UTF-8");
        writer.setFormat(config);
        writer.output(d, o);
        byte[] b = o.toByteArray();
        // Payloads of 100 bytes or more are deflated and the header gets a C prefix. Its length
        // counts the 4-byte original size plus the compressed bytes.
        if (b.length >= 100) {
            // The deflate output buffer is as large as the input and is reused on each deflate
            // call; the output is gathered in z.
            byte[] c = new byte[b.length];
            Deflater compresser = new Deflater();
            compresser.setInput(b);
            compresser.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            while (!compresser.finished()) {
                z.write(c, 0, compresser.deflate(c));
            }
            int compressedDataLength = z.size();
            Log.d("NetworkService", String.format(
                    "Compressing a message with %d bytes to %d (+4) bytes.",
                    b.length, compressedDataLength));
            ByteBuffer dbuf = ByteBuffer.allocate(4);
            dbuf.putInt(b.length);
            byte[] bb = dbuf.array();
            o = new ByteArrayOutputStream();
            // For example, a 250-byte document that deflates to 120 bytes is sent as C124 and
            // CRLF, then 4 bytes holding 250 big-endian, then the 120 compressed bytes.
            o.write(("C" + (compressedDataLength + 4) + "\r\n")
                    .getBytes("UTF-8"));
            o.write(bb);
            z.writeTo(o);
            o.flush();
            out.write(o.toByteArray());
        } else {
            o = new ByteArrayOutputStream();
            o.write((b.length + "\r\n").getBytes("UTF-8"));
            o.write(b, 0, b.length);
            o.flush();
            out.write(o.toByteArray());
        }
        out.flush();
    }

    @Override
    protected void process(Object data) {
        performRequest((RequestEnvelope) data);
    }

    /**
     * Does one full round trip on a fresh socket, which the finally block always closes. The
     * receiver gets code 1 before connecting, then code 3 on failure, or code 4 on success or on
     * an authentication failure.
     */
    protected void performRequest(RequestEnvelope envelope) {
        Request request = envelope.request;
        if (request == null) {
            return;
        }

        ResultReceiver callback = envelope.receiver;
        if (callback != null) {
            callback.send(1, Bundle.EMPTY);
        }

        boolean success = false;

        SSLSocket socket = null;

        try {
            Log.d("NetworkService", "Connecting to gateway.example:1080");
            InetAddress ip = InetAddress.getByName("gateway.example");
            socket = (SSLSocket) createSslContext(this).getSocketFactory()
                    .createSocket();
            // Connecting may take up to 10 seconds, and each later read blocks at most 60 seconds
            // before throwing; the catch reports that as code 3.
            socket.connect(new InetSocketAddress(ip, 1080), 10000);
            socket.setSoTimeout(60000);
            socket.setUseClientMode(true);

            OutputStream o = socket.getOutputStream();

            Log.d("NetworkService", "Preparing request, send buffer is "
                    + socket.getSendBufferSize() / 1024 + " KiB");

            writeRequest(o, request);

            Log.d("NetworkService", "Receiving data...");

            InputStream input = socket.getInputStream();
            Document d = readResponse(input, request);
            // An unreadable response marks the request persistent and finished, and the receiver
            // gets code 3.
            if (d == null) {
                Log.d("NetworkService", "Response was invalid");
                request.setPersistent(true);
                request.setFinished(true);
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cc.vpn.service.extra.EXTRA_REQUEST", request);
                    callback.send(3, bundle);
                }
                return;
            }

            Log.d("NetworkService", "Parsing response...");

            Element root = d.getRootElement();
            if (root != null) {
                String rootName = root.getName();

                // A rejected login is reported with code 4, the same code as success. The request
                // is marked finished and persistent, and AUTH_FAILED is broadcast as well.
                if (StringUtils.equals(rootName, "authentication-failed")) {
                    // result auth failed

                    request.setFinished(true);
                    request.setPersistent(true);

                    Database database = application.getDatabase();
                    // The result of isRequired is not used here.
                    request.isRequired(this, database);

                    if (callback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cc.vpn.service.extra.EXTRA_REQUEST", request);
                        callback.send(4, bundle);
                    }

                    LocalBroadcastManager manager = LocalBroadcastManager
                            .getInstance(this);
                    manager.sendBroadcast(new Intent("cc.vpn.action.AUTH_FAILED"));

                    return;
                }

                Element body = root.getChild("body");

                if (body != null) {
                    List<Element> c = body.getChildren();

                    // Only a body with exactly one child counts as success. Anything else still
                    // finishes the request but reports code 3.
                    if (c.size() == 1) {
                        Element child = c.get(0);

                        Database database = application.getDatabase();
                        request.parseResponse(this, database, child);

                        success = true;
                    }
                }
            }

            Log.d("NetworkService", "Response summary: ");

            request.setFinished(true);

            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("cc.vpn.service.extra.EXTRA_REQUEST", request);

                if (success) {
                    callback.send(4, bundle);
                } else {
                    callback.send(3, bundle);
                }
            }
        } catch (Exception ex) {
            // An exception thrown after the parse succeeded sends no final code.
            if (!success) {
                Database database = application.getDatabase();
                request.isRequired(this, database);

                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cc.vpn.service.extra.EXTRA_REQUEST", request);
                    callback.send(3, bundle);
                }
            }

            ex.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void prepare(Object data) {
        prepareItem((RequestEnvelope) data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // super.onCreate starts the preparing and processing threads. application must be set
        // before queued work reaches prepareItem.
        super.onCreate();
        application = (VpnApplication) getApplication();
    }

    /**
     * Each start queues one envelope; an intent without a request stops the service instead.
     * START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RequestEnvelope envelope = new RequestEnvelope();
        envelope.request = intent.getParcelableExtra("cc.vpn.service.extra.EXTRA_REQUEST");
        envelope.receiver = intent.getParcelableExtra("cc.vpn.service.extra.EXTRA_RECEIVER");
        if (envelope.request == null) {
            stopSelf();
        } else {
            enqueue(envelope);
        }
        return START_NOT_STICKY;
    }
}
