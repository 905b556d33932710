/*
 * Computes uppercase hex SHA-256 digests of strings, byte arrays and entries of a JAR or APK, and
 * reads a package's signing certificate and version through PackageManager. getFile opens the
 * app's own installed APK, walks its entries, and hashes dex files, libmono.so builds for armeabi
 * and x86, and Assembly-CSharp.dll, writing the results into static fields of VTCString. The
 * Context given to the constructor is what getSnt, getVersionName and getFile query.
 */
package com.dorbetor.intecom.vtc.cuscontent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dorbetor.intecom.vtc.common.VTCString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class Function {
    public Context context;

    public Function(Context context) {
        this.context = context;
    }

    public byte[] sha256Enc(String originStr) throws NoSuchAlgorithmException {
        MessageDigest mDigestSHA = MessageDigest.getInstance("SHA-256");
        mDigestSHA.reset();
        // String.getBytes() uses the platform default charset, so the digest depends on it for
        // non-ASCII input.
        return mDigestSHA.digest(originStr.getBytes());
    }

    public byte[] sha256Enc(byte[] origin) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return (digest.digest(origin));
    }

    public String sha256ToHex(String originStr) throws NoSuchAlgorithmException {
        return bin2hex(sha256Enc(originStr));
    }

    public String sha256ToHex(byte[] origin) throws NoSuchAlgorithmException {
        return bin2hex(sha256Enc(origin));
    }

    /**
     * Reads the entry fully and returns its digest as uppercase hex; on a read failure it logs the
     * entry name and rethrows.
     */
    public String sha256Enc(JarFile jar, ZipEntry entry) throws NoSuchAlgorithmException, IOException {
        try (InputStream is = jar.getInputStream(entry)) {
            byte[] bytes = getBytes(is, (int) entry.getSize());

            return sha256ToHex(bytes);
        } catch (IOException e) {
            System.out.println("Could not obtain class entry for " + entry.getName());
            throw e;
        }
    }

    /**
     * maxlen is only the chunk size for each read, not a limit, since reading continues until end
     * of stream.
     */
    public byte[] getBytes(InputStream is, int maxlen) throws IOException {
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            int nRead;
            byte[] data = new byte[maxlen];

            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            return buffer.toByteArray();
        }
    }

    static String bin2hex(byte[] data) {
        // Signum 1 keeps the number non-negative, and the width of two digits per byte restores
        // leading zeros, e.g. bytes 0x0A,0x01 give value 2561 formatted with %04X as "0A01".
        return String.format("%0" + data.length * 2 + "X", new BigInteger(1, data));
    }

    public String getSnt(String packagename, boolean isHash) throws NoSuchAlgorithmException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(
                    packagename,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is used.
        Signature[] sigs = packageInfo.signatures;

        // toChars gives the hex text of the signature's encoded bytes; with isHash set, that text,
        // not the raw bytes, is what gets hashed.
        String tmp = new String(sigs[0].toChars());
        if ( !isHash){
            return tmp;
        }
        return bin2hex(sha256Enc(tmp));
    }

    public String getVersionName(String packagename){
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(
                    packagename,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Joined as name slash code, e.g. "1.2/5".
        String verson = packageInfo.versionName + "/" + packageInfo.versionCode    ;
        return verson;
    }

    public void getFile() throws IOException {
        String APKLOCATION = context.getApplicationInfo().sourceDir;
        JarFile jar = null;
        try {
            jar = new JarFile(APKLOCATION);
            Enumeration<JarEntry> enu = jar.entries();
            ArrayList<Dex> sDex = new ArrayList<Dex>();

            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = enu.nextElement();

                // Matching is by substring, so any entry whose path contains ".dex" is hashed, not
                // only top-level classes*.dex files.
                if(zipEntry.getName().contains(".dex")){
                    Dex dx = new Dex(zipEntry.getName(),  sha256Enc(jar,zipEntry));
                    sDex.add(dx);

                }
                if(zipEntry.getName().contains("libmono.so") && zipEntry.getName().contains("armeabi")) {
                    // If several entries match, the last one in enumeration order overwrites the
                    // field; the same holds for the x86 and DLL fields.
                    VTCString.LIBARM= "armeabi: " + sha256Enc(jar, zipEntry);
                }

                if(zipEntry.getName().contains("libmono.so") && zipEntry.getName().contains("x86")) {
                    VTCString.LIBX86 = "x86: " +sha256Enc(jar, zipEntry);
                }
                if(zipEntry.getName().contains("Assembly-CSharp.dll")){
                    VTCString.DLL = sha256Enc(jar, zipEntry);
                }
            }
            jar.close();
            for(Dex d: sDex){
                // Appends with no separator between entries, and since += adds to the existing
                // value, calling getFile again accumulates repeats.
                VTCString.DEX +=  d.getName() + ":" + d.getHashDex();
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e){
            e.printStackTrace();

        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }finally {
            if (jar != null) {
                try{
                    jar.close();
                }
                catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }



}
