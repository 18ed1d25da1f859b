/*
 * Turns the biometrics collected from the scanner, and optionally demographic data, into the PID
 * payload. The result is either a Pid bean with a Bios list for XML output or a built PidProto.Pid
 * message. Each captured finger becomes one Bio entry, in the order getBiometrics returns them.
 * The protobuf path also adds a fixed version, the timestamp, wadh, otp and dih, and converts Demo
 * section by section. Every protobuf string field goes through put, which looks the field up by
 * name and skips nulls.
 */
package com.pritetec.authsupport;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

/** Builds the PID block of the collected biometrics: a Pid bean for XML, or a protobuf message. */
public final class PidCreator {

    private PidCreator() {
    }

    /** mField is not part of the PID. */
    public static Pid createXmlPid(DeviceCollectedAuthData data, String ts, String mField) {
        Bios bios = new Bios();
        // Each biometric becomes a Bio with its type, posh and bs, and its raw content as the
        // value. Only ts and the Bios list are set on this Pid.
        for (DeviceCollectedAuthData.BiometricData b : data.getBiometrics()) {
            Bio bio = new Bio();
            bio.setType(b.getType());
            bio.setPosh(b.getPosition());
            bio.setBs(b.getBs());
            bio.setValue(b.getBiometricContent());
            bios.getBio().add(bio);
        }
        Pid pid = new Pid();
        pid.setTs(ts);
        pid.setBios(bios);
        return pid;
    }

    /** pv is the Pv otp; demo may be null; mField is not part of the PID. */
    public static PidProto.Pid createProtoPid(DeviceCollectedAuthData data, Demo demo, String pv, String wadh,
                                              String mField, String dih, String ts) {
        PidProto.Bios.Builder bios = PidProto.Bios.newBuilder();
        put(bios, "dih", dih);
        for (DeviceCollectedAuthData.BiometricData b : data.getBiometrics()) {
            // ByteString.copyFrom copies the arrays, so bs and content must be non-null, and later
            // changes to those arrays do not reach the message.
            PidProto.Bio.Builder bio = PidProto.Bio.newBuilder()
                    .setBs(ByteString.copyFrom(b.getBs()))
                    .setContent(ByteString.copyFrom(b.getBiometricContent()));
            put(bio, "type", b.getType());
            put(bio, "posh", b.getPosition());
            bios.addBio(bio);
        }
        // The version is always "2.0" on this path.
        PidProto.Pid.Builder pid = PidProto.Pid.newBuilder().setVer("2.0").setBios(bios);
        put(pid, "ts", ts);
        put(pid, "wadh", wadh);
        put(pid, "otp", pv);
        if (demo != null) {
            // With a null demo the message simply has no Demo section.
            pid.setDemo(toProto(demo));
        }
        return pid.build();
    }

    private static PidProto.Demo toProto(Demo demo) {
        PidProto.Demo.Builder d = PidProto.Demo.newBuilder();
        put(d, "lang", demo.getLang());
        Pi pi = demo.getPi();
        // A section is built only when it is present, so a Demo holding only lang yields a
        // protobuf Demo with no Pi, Pa or Pfa.
        if (pi != null) {
            PidProto.Pi.Builder b = PidProto.Pi.newBuilder();
            put(b, "ms", pi.getMs());
            put(b, "mv", pi.getMv());
            put(b, "name", pi.getName());
            put(b, "lname", pi.getLname());
            put(b, "lmv", pi.getLmv());
            put(b, "gender", pi.getGender());
            put(b, "dob", pi.getDob());
            put(b, "dobt", pi.getDobt());
            put(b, "age", pi.getAge());
            put(b, "phone", pi.getPhone());
            put(b, "email", pi.getEmail());
            d.setPi(b);
        }
        Pa pa = demo.getPa();
        if (pa != null) {
            PidProto.Pa.Builder b = PidProto.Pa.newBuilder();
            put(b, "ms", pa.getMs());
            put(b, "co", pa.getCo());
            put(b, "house", pa.getHouse());
            put(b, "street", pa.getStreet());
            put(b, "lm", pa.getLm());
            put(b, "loc", pa.getLoc());
            put(b, "vtc", pa.getVtc());
            put(b, "subdist", pa.getSubdist());
            put(b, "dist", pa.getDist());
            put(b, "state", pa.getState());
            put(b, "country", pa.getCountry());
            put(b, "pc", pa.getPc());
            put(b, "po", pa.getPo());
            d.setPa(b);
        }
        Pfa pfa = demo.getPfa();
        if (pfa != null) {
            PidProto.Pfa.Builder b = PidProto.Pfa.newBuilder();
            put(b, "ms", pfa.getMs());
            put(b, "mv", pfa.getMv());
            put(b, "av", pfa.getAv());
            put(b, "lav", pfa.getLav());
            put(b, "lmv", pfa.getLmv());
            d.setPfa(b);
        }
        return d.build();
    }

    /** Sets a string field by name unless value is null (protobuf refuses null). */
    private static void put(Message.Builder builder, String field, Object value) {
        // The field is found by name in the message descriptor, so every name passed in must match
        // a field of that message. Non-string values such as MatchingStrategy or Gender are sent
        // as their toString() text.
        if (value != null) {
            builder.setField(builder.getDescriptorForType().findFieldByName(field), value.toString());
        }
    }
}
