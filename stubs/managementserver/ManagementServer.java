// Stand-in for the scanner maker's management server (registration only), on this machine: for a
// serial it makes a fresh device certificate, a GUID and a support date; refused serials get status -1.
package managementserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.w3c.dom.Element;

public class ManagementServer extends NanoHTTPD {
    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;
    private final Set<String> refused = ConcurrentHashMap.newKeySet();

    public ManagementServer(int port) {
        super(port);
    }

    /** The server's records no longer accept this serial. */
    public void refuse(String serial) {
        refused.add(serial);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !session.getUri().equals("/register")) {
            return Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "");
        }
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(session.getInputStream()).getDocumentElement();
            String serial = request.getAttribute("srno");
            String answer;
            if (serial.isEmpty() || refused.contains(serial)) {
                answer = "<RegResponse status=\"-1\" info=\"Device not registered with the management server\"/>";
            } else {
                Date now = new Date();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair keys = generator.generateKeyPair();
                X500Name name = new X500Name("CN=" + serial.replaceAll("[^A-Za-z0-9]", "") + ",O=" + request.getAttribute("dpId"));
                byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                        new Date(now.getTime() + YEAR), name, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
                answer = "<RegResponse status=\"0\" certId=\"P\" cert=\"" + Base64.getEncoder().encodeToString(cert)
                        + "\" guid=\"" + UUID.randomUUID() + "\" supportUpto=\""
                        + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now.getTime() + YEAR)) + "\"/>";
            }
            return Response.newFixedLengthResponse(Status.OK, "text/xml", answer);
        } catch (Exception e) {
            return Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
    }
}
