/*
 * Turns device-collected biometric data into the encrypted payload returned as
 * AuthDataFromDeviceToAUA. prepareAuaData builds the PID block either as XML, through PidCreator
 * and the private createPidXML, or as protobuf bytes, then picks a session key, encrypts the PID
 * and its SHA-256 hash under that key and packs them with the session-key details and the
 * certificate identifier. The certificate passed in drives Encrypter, which wraps session keys
 * with its public key; SynchronizedKey holds a seed key, identifier and creation time for the
 * synchronized-key branch. Failures propagate to the caller as exceptions.
 */
package com.pritetec.registersdk;

import android.util.Base64;

import com.pritetec.authsupport.AuthDataFromDeviceToAUA;
import com.pritetec.authsupport.DataType;
import com.pritetec.authsupport.Demo;
import com.pritetec.authsupport.DeviceCollectedAuthData;
import com.pritetec.authsupport.Encrypter;
import com.pritetec.authsupport.HashGenerator;
import com.pritetec.authsupport.Pid;
import com.pritetec.authsupport.PidCreator;
import com.pritetec.authsupport.SessionKeyDetails;

import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class AuthProcessor {

    /**
     * On the XML path arguments are passed on by position: customPIDXML reaches createPidXML as
     * subDeviceData, strAppendDiscryptor as dih, strPageHierarchy as pv and strSubDeviceData as
     * WADH. strTimeTransaction is both the ts attribute and an input to every encryption call.
     */
    AuthDataFromDeviceToAUA prepareAuaData(DeviceCollectedAuthData deviceCollectedAuthData, byte[] certificateBytes, boolean skeyUsingSyncKey, String strTimeTransaction, String customPIDXML, Demo demo, String strAppendDiscryptor, int bio_count, String strPageHierarchy, String strSubDeviceData, boolean isSendDataXMLType, String strMField) throws Exception {

        Map<DataType, SynchronizedKey> skeyCache = new HashMap<>();
        HashGenerator hashGenerator = new HashGenerator();
        // Requesting SHA1PRNG by name throws NoSuchAlgorithmException where no provider offers it,
        // ending the call before any work.
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        DataType dataTypeX = DataType.X;

        Encrypter encrypter = new Encrypter(certificateBytes);

        byte[] pidBytes;
        if (isSendDataXMLType) {
            Pid pid = PidCreator.createXmlPid(deviceCollectedAuthData, strTimeTransaction, strMField);
            String pidxml = createPidXML(pid, strTimeTransaction, customPIDXML, strAppendDiscryptor, bio_count, strPageHierarchy, strSubDeviceData);


            // getBytes() without a charset uses the platform default, UTF-8 on Android; these same
            // bytes are both encrypted and hashed.
            pidBytes = pidxml.getBytes();
        } else {
            pidBytes = PidCreator.createProtoPid(deviceCollectedAuthData, demo, strPageHierarchy, strSubDeviceData, strMField, strAppendDiscryptor, strTimeTransaction).toByteArray();
        }

        // Starts as 20 bytes; the public-key branches replace it with the wrapped key, and only
        // the cached-key branch fills these 20 bytes with random data.
        byte[] requestSkey = new byte[20];

        byte[] skey;

        SessionKeyDetails sessionKeyDetails;
        if (skeyUsingSyncKey) {
            SynchronizedKey _previouslyCachedSynckey = skeyCache.get(dataTypeX);
            if (_previouslyCachedSynckey == null || (_previouslyCachedSynckey.getSeedCreationDate().getTime() - System.currentTimeMillis() > 10 * 60 * 1000)) {
                // A new seed key is wrapped with the certificate's public key and tagged with a
                // random UUID string, and both go into the session-key details.
                SynchronizedKey synchronizedKey = new SynchronizedKey(encrypter.generateSessionKey(), UUID.randomUUID().toString(), new Date());
                skeyCache.put(dataTypeX, synchronizedKey);

                skey = synchronizedKey.getSeedSkey();
                requestSkey = encrypter.encryptUsingPublicKey(skey);

                sessionKeyDetails = SessionKeyDetails.createSkeyToInitializeSynchronizedKey(synchronizedKey.getKeyIdentifier(), requestSkey);
            } else {

                // Fresh random bytes, wrapped with the cached key to derive this request's session key
                byte[] seed = secureRandom.generateSeed(20);
                SecureRandom seededRandom = SecureRandom.getInstance("SHA1PRNG");
                seededRandom.setSeed(seed);
                seededRandom.nextBytes(requestSkey);
                // Arrays.copyOf keeps the first 32 bytes of the ciphertext, padding with zeros if
                // it is shorter, so skey has exactly 32 bytes in this branch.
                skey = Arrays.copyOf(encrypter.encryptUsingSessionKey(_previouslyCachedSynckey.getSeedSkey(), requestSkey, strTimeTransaction), 32);

                sessionKeyDetails = SessionKeyDetails.createSkeyToUsePreviouslyGeneratedSynchronizedKey(_previouslyCachedSynckey.getKeyIdentifier(), requestSkey);
            }
        } else {
            // Without a synchronized key each request gets a new session key, and only its
            // public-key-wrapped form goes into the session-key details.
            skeyCache.clear();
            skey = encrypter.generateSessionKey();

            requestSkey = encrypter.encryptUsingPublicKey(skey);
            sessionKeyDetails = SessionKeyDetails.createNormalSkey(requestSkey);
        }
        // The same skey encrypts both the PID and, below, its hash, each call also taking the
        // transaction timestamp.
        byte[] encryptedPid = encrypter.encryptUsingSessionKey(skey, pidBytes, strTimeTransaction);

        // The hash is taken over the plain PID bytes, not the encrypted ones.
        byte[] hash = hashGenerator.generateSha256Hash(pidBytes);
        final byte[] encryptedHash = encrypter.encryptUsingSessionKeyNoAdd(skey, hash, strTimeTransaction);

        String certificateIdentifier = encrypter.getCertificateIdentifier();

        // requestSkey is returned as well, so the caller gets the same value that went into
        // sessionKeyDetails.
        return new AuthDataFromDeviceToAUA(sessionKeyDetails, encryptedPid, encryptedHash, certificateIdentifier, dataTypeX, requestSkey);
    }

    /**
     * Parameter names differ from the caller's argument names, see prepareAuaData; pv and
     * subDeviceData must be non-null or equals and length throw, and count decides how many Bio
     * entries are read from pid.
     */
    private String createPidXML(Pid pid, String dateTime, String subDeviceData, String dih, int count, String pv, String WADH) throws Exception {
        String xmlStr;
        boolean _pidValid = false;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document doc = builder.newDocument();
        doc.setXmlStandalone(true);
        Element rootElement = doc.createElement("Pid");
        doc.appendChild(rootElement);
        Attr attrTS = doc.createAttribute("ts");
        attrTS.setValue(dateTime);
        rootElement.setAttributeNode(attrTS);
        Attr attrVER = doc.createAttribute("ver");
        attrVER.setValue(pid.getVer());
        rootElement.setAttributeNode(attrVER);
        if (WADH != null && !WADH.equals("")) {
            Attr attrWADH = doc.createAttribute("wadh");
            attrWADH.setValue(WADH);
            rootElement.setAttributeNode(attrWADH);
        }
        //XmlNamespaces
        Attr attrNS = doc.createAttribute("xmlns:ns2");
        attrNS.setValue("http://www.uidai.gov.in/authentication/uid-auth-request-data/1.0");
        rootElement.setAttributeNode(attrNS);
        // count must not exceed the number of Bio entries in pid, or get(i) throws.
        if (count > 0) {
            Element bioChildElement = doc.createElement("Bios");
            rootElement.appendChild(bioChildElement);
            Attr attrBioChildElement = doc.createAttribute("dih");
            attrBioChildElement.setValue(dih);
            bioChildElement.setAttributeNode(attrBioChildElement);
            // Each Bio carries upper-cased type and posh, bs as Base64 and the biometric value as
            // Base64 text; NO_WRAP keeps line breaks out of attributes and text.
            for (int i = 0; i < count; i++) {
                Element childElement = doc.createElement("Bio");
                bioChildElement.appendChild(childElement);
                Attr attrbt = doc.createAttribute("type");
                attrbt.setValue(String.valueOf(pid.getBios().getBio().get(i).getType()).toUpperCase());
                childElement.setAttributeNode(attrbt);
                Attr attrPosh = doc.createAttribute("posh");
                attrPosh.setValue(String.valueOf(pid.getBios().getBio().get(i).getPosh()).toUpperCase());
                childElement.setAttributeNode(attrPosh);
                Attr attrBS = doc.createAttribute("bs");
                attrBS.setValue(Base64.encodeToString(pid.getBios().getBio().get(i).getBs(), Base64.NO_WRAP));

                childElement.setAttributeNode(attrBS);
                childElement.appendChild(doc.createTextNode(Base64.encodeToString(pid.getBios().getBio().get(i).getValue(), Base64.NO_WRAP)));
            }
        }
        // <Pv> optional
        if (!pv.equals("")) {
            Element pvElement = doc.createElement("Pv");
            rootElement.appendChild(pvElement);
            //<Pv> Optional attributes
            Attr attrOTP = doc.createAttribute("otp");
            attrOTP.setValue(pv);
            pvElement.setAttributeNode(attrOTP);
        }
        // The document's only child is Pid, which is valid only if it has child nodes; attributes
        // are not child nodes, so with count 0 and an empty pv the result is the fixed fallback
        // below, without ts, ver or wadh.
        for (int i = 0; i < doc.getChildNodes().getLength(); i++) {
            _pidValid = doc.getChildNodes().item(i).getNodeName().equals("Pid") && doc.getChildNodes().item(i).hasChildNodes();
            if (_pidValid) {
                break;
            }
        }
        if (_pidValid) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource dom = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(dom, result);
            // Carriage returns and newlines are removed so the serialized XML is a single line
            // before subDeviceData is spliced in.
            xmlStr = writer.getBuffer().toString().replaceAll("\n|\r", "");
        } else {
            // With subDeviceData longer than five characters this fallback still gets it spliced
            // in, giving "<Pid> " followed by subDeviceData and "</Pid>".
            xmlStr = "<Pid> </Pid>";
        }

        // subDeviceData longer than 5 characters is spliced in raw before the closing tag.
        // Afterwards every escaped &lt; and &gt;, including those inside attribute values, becomes
        // a literal angle bracket.
        return ((subDeviceData.length() > 5)
                ? xmlStr.replace("</Pid>", "") + subDeviceData + "</Pid>"
                : xmlStr).replaceAll("&lt;", "<").replaceAll("&gt;", ">");
    }

    /**
     * Bundles a seed session key with the identifier sent alongside it and its creation time;
     * prepareAuaData stores these per DataType in skeyCache.
     */
    private static class SynchronizedKey {
        byte[] seedSkey;
        String keyIdentifier;
        Date seedCreationDate;

        private SynchronizedKey(byte[] seedSkey, String keyIdentifier, Date seedCreationDate) {
            this.seedSkey = seedSkey;
            this.keyIdentifier = keyIdentifier;
            this.seedCreationDate = seedCreationDate;
        }

        private String getKeyIdentifier() {
            return keyIdentifier;
        }

        private Date getSeedCreationDate() {
            return seedCreationDate;
        }

        private byte[] getSeedSkey() {
            return seedSkey;
        }
    }
}
