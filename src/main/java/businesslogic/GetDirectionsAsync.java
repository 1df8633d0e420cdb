package businesslogic;

import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import datamodel.DirectionsSummary;
import datamodel.Leg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads and parses on a background thread, then draws the route and markers and moves the
 * camera on the UI thread.
 */
public class GetDirectionsAsync extends AsyncTask<URL, Integer, DirectionsSummary> {
    public interface OnDirectionsFinished {
        public void onFinished(DirectionsSummary summary);
    }

    private GoogleMap map;
    private OnDirectionsFinished onFinished;
    private String url;
    private boolean showRoute;

    public GetDirectionsAsync(GoogleMap map, String url, OnDirectionsFinished onFinished,
                              boolean showRoute) {
        this.map = map;
        this.url = url;
        this.onFinished = onFinished;
        this.showRoute = showRoute;
    }

    public GetDirectionsAsync(GoogleMap map, String url, OnDirectionsFinished onFinished) {
        this.map = map;
        this.url = url;
        this.onFinished = onFinished;
        this.showRoute = true;
    }

    @Override
    protected void onPostExecute(DirectionsSummary result) {
        if (result != null) {
            if (map != null) {
                // A missing overview polyline makes decodePoints hit an exception it catches, so
                // the route drawn is empty.
                List<LatLng> points = decodePoints(result.getEncodedOverviewPolyline());
                if (showRoute) {
                    PolylineOptions options = new PolylineOptions();
                    for (LatLng point : points) {
                        options.add(point);
                    }
                    map.addPolyline(options);

                    // Missing legs or bounds give the callback null. The route line may already be
                    // on the map by then.
                    if (result.getLegs() == null) {
                        this.onFinished.onFinished(null);
                        return;
                    }
                    for (int i = 0; i < result.getLegs().size(); i++) {
                        Leg leg = result.getLegs().get(i);

                        // Only the first leg adds a start marker. Each leg's start is the previous
                        // leg's end, which already has a marker.
                        if (i == 0) {
                            map.addMarker(new MarkerOptions().position(leg.getStartLocation()).title(
                                    leg.getStartAddress()));
                        }

                        map.addMarker(new MarkerOptions().position(leg.getEndLocation()).title(
                                leg.getEndAddress()));
                    }
                }

                if (result.getSwBounds() == null || result.getNeBounds() == null) {
                    this.onFinished.onFinished(null);
                    return;
                }
                // Both corners are required to build LatLngBounds. The 50 is padding in pixels;
                // this camera update needs the map view to have been laid out.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(result.getSwBounds(), result.getNeBounds()), 50));
            }
        }

        // result is null here if the download or parsing failed. A null map only skips drawing.
        this.onFinished.onFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected DirectionsSummary doInBackground(URL... directionsArg) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The key is appended with "&", so url must already contain a query string.
            HttpGet httpGet = new HttpGet(com.syrario.igcmobilemover.businesslogic.ServerAddress.of(String.format(Locale.US, "%s&key=%s", this.url, "YOUR_GOOGLE_MAPS_API_KEY")));
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            String newLineChar = System.getProperty("line.separator");

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append(newLineChar);
                }
            } finally {
                reader.close();
            }

            String xml = sb.toString();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces enabled, getName() returns local names without prefixes, which the
            // string comparisons in DirectionsXML rely on.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            return DirectionsXML.getDirectionsFromXML(parser);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    // Decodes an encoded polyline string into a list of coordinates.
    private static List<LatLng> decodePoints(String encoded) {
        // Each value is a delta from the previous point, stored as 5-bit chunks. For example, "A@"
        // decodes to deltas +1 and -1, giving the point (0.00001, -0.00001).
        List<LatLng> points = new ArrayList<LatLng>();

        try {
            int len = encoded.length();
            int index = 0;
            int lat = 0;
            int lng = 0;

            while (index < len) {
                int b = 0;
                int shift = 0;
                int result = 0;

                do {
                    // Subtracting 63 restores the chunk. Bit 0x20 means more chunks follow, and
                    // the low 5 bits are data, least significant chunk first.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value, which was stored inverted; ~ undoes that.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;

                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                // Multiplying by 10 and dividing by 1E6 equals dividing by 1E5, giving five
                // decimal places.
                LatLng coordinate = new LatLng((((double) lat * 10) / 1E6), (((double) lng * 10) / 1E6));
                points.add(coordinate);
            }

        } catch (Exception e) {
            // A truncated string makes charAt throw. The points decoded before that are still
            // returned.
            e.printStackTrace();
        }
        return points;
    }
}
