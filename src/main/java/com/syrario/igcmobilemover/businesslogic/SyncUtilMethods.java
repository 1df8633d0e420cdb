package com.syrario.igcmobilemover.businesslogic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridalor.crt.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SyncUtilMethods {
    /**
     * Calls the web method, passing on any XmlPullParserException raised by the call.
     *
     * @param serviceCall
     * @param envelope
     * @param httpTransport
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static void callRetryOnErrorWebMethod(String serviceCall, SoapSerializationEnvelope envelope,
                                                    HttpTransportSE httpTransport) throws IOException,
            XmlPullParserException {
        // The call is made once. An XmlPullParserException from it is rethrown to the caller.
        // IOException still propagates.
        try {
            httpTransport.call(serviceCall, envelope);
        } catch (XmlPullParserException e) {
            throw e;
        }
    }

    /**
     * Utility that creates and sets up the XmlPullParser
     *
     * @param xmlReader
     *
     * @return
     * @throws XmlPullParserException
     */
    public static XmlPullParser getXPPFromInputStream(StringReader xmlReader) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(xmlReader);
        return parser;
    }


    /**
     * Calls the Survey web method to upload the Handheld survey XML.
     *
     * @param syncUrl   The web service ends point
     * @param xmlOut    The XML to be uploaded
     * @param vanlineId The VanLineID to upload the survey to
     *
     * @return The response string from the web service
     *
     * @throws Exception
     */
    public static String uploadSurvey(String syncUrl, String xmlOut, String vanlineId, boolean isAtlas) throws Exception {
        String results = "";
        try {
            String nameSpace = null;
            SoapObject request = null;

            if (isAtlas) {
                nameSpace = SyncConstants.ATLAS_NAMESPACE;
            } else {
                nameSpace = SyncConstants.NAMESPACE;
            }

            request = new SoapObject(nameSpace, SyncConstants.METHOD_UPLOADSURVEY);
            // The XML is sent Base64-encoded in the "message" property. getBytes uses the platform
            // default charset, which is UTF-8 on Android.
            xmlOut = Base64.encodeBytes(xmlOut.getBytes());

            request.addProperty("username", vanlineId);
            request.addProperty("message", xmlOut);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(syncUrl);
            String webMethodNamespace = "";

            if (isAtlas) {
                webMethodNamespace = SyncConstants.ATLAS_NAMESPACE;
            } else {
                webMethodNamespace = SyncConstants.NAMESPACE;
            }
            httpTransport.call(webMethodNamespace + "/" + SyncConstants.METHOD_UPLOADSURVEY, envelope);

            // The response body is itself Base64 text, so it is decoded before the wrapper is cut
            // off.
            byte[] bytes = Base64.decode(envelope.getResponse().toString());

            // Exactly 58 leading characters are dropped next. A decoded response shorter than that
            // throws StringIndexOutOfBoundsException.
            results = new String(bytes);

            // The results are wrapped in an XML declaration and a <string>
            // element. We just want to keep the bit in the middle
            results = results.substring(58);

            // If there were any errors in the XML we just downloaded, they
            // will be thrown as an exception
            CustomerXML.checkXMLForErrors(new StringReader(results));
        } catch (Exception e) {
            throw e;
        }
        return results;
    }

    public static String uploadImage(String syncUrl,
                                        String method,
                                        String imageInformationXML,
                                        String imagePath,
                                        String vanlineId,
                                        boolean isAtlas) throws Exception {
        String results = "";

        try {
            String nameSpace = null;
            String atlasNameSpace = "AtlasSurveySync";

            SoapObject request = null;
            if (isAtlas) {
                nameSpace = atlasNameSpace;
            } else {
                nameSpace = SyncConstants.NAMESPACE;
            }
            // method is the web method name given by the caller. It also forms the SOAP action
            // below.
            request = new SoapObject(nameSpace, method);
            imageInformationXML = Base64.encodeBytes(imageInformationXML.getBytes());

            request.addProperty("username", vanlineId);
            request.addProperty("message", imageInformationXML);

            // Convert the image to a byte array of JPEG pixels.
            System.currentTimeMillis();

            BitmapFactory.Options option = new BitmapFactory.Options();
            // This first pass reads only the dimensions: decodeFile returns no bitmap and fills in
            // outWidth and outHeight.
            option.inJustDecodeBounds = true;
            option.inScaled = false;

            BitmapFactory.decodeFile(imagePath, option);

            // Calculate inSampleSize
            int imageDimension = 640;
            // The longer side is divided by 640 with integer division. For example, 3264x2448
            // gives 5, which the decoder rounds down to the power of two 4, giving 816x612. Images
            // up to 640 keep the default sample size of 1.
            int maxDim = Math.max(option.outHeight, option.outWidth);
            if (maxDim > imageDimension) {
                if (option.outHeight > option.outWidth) {
                    option.inSampleSize = option.outHeight / imageDimension;
                } else {
                    option.inSampleSize = option.outWidth / imageDimension;
                }
            }
            // Decode bitmap with inSampleSize set
            option.inJustDecodeBounds = false;
            // This returns null if the file cannot be decoded. compress then throws, and the
            // exception goes to the caller.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG quality is 15 out of 100, which trades detail for upload size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 15, byteArrayOutputStream);

            byteArrayOutputStream.flush();

            System.currentTimeMillis();

            // The compressed image goes in the "file" property as Base64, next to the encoded info
            // XML.
            request.addProperty("file", Base64.encodeBytes(byteArrayOutputStream.toByteArray()));

            byteArrayOutputStream.close();

            System.gc();

            System.currentTimeMillis();

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(syncUrl);

            String webMethodNamespace = "";

            if (isAtlas) {
                webMethodNamespace = atlasNameSpace;
            } else {
                webMethodNamespace = SyncConstants.NAMESPACE;
            }

            // As in uploadSurvey, a parser error during this call propagates.
            callRetryOnErrorWebMethod(webMethodNamespace + "/" + method, envelope, httpTransport);

            byte[] bytes = Base64.decode(envelope.getResponse().toString());

            // The same 58-character cut as in uploadSurvey follows.
            results = new String(bytes);

            // The results are wrapped in an XML declaration and a <string>
            // element. We just want to keep the bit in the middle
            results = results.substring(58);


            // Errors reported in the trimmed response are thrown, so a failed upload surfaces as
            // an exception rather than as a return value.
            CustomerXML.checkXMLForErrors(new StringReader(results));
        } catch (Exception e) {
            throw e;
        }
        return results;
    }


}
