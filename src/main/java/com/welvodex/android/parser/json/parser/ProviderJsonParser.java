/*
 * Fetches the receiver's provider list in the background and returns it as two parallel lists,
 * with names first and references second. It first asks the JSON endpoint. An empty reply, or one
 * starting with <html>, makes it send the same query to the web endpoint and hand the XML stream
 * to ChannelXmlParser, whose list becomes the result. onPreExecute must run before doInBackground
 * because it creates the lists the JSON path fills. A failure in either path returns null.
 */
package com.welvodex.android.parser.json.parser;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.ChannelXmlParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ProviderJsonParser extends AsyncTask<Object, Integer, ArrayList<ArrayList<String>>> {

    private Activity mActivity;
    /**
     * Outer result list. After a successful JSON parse, index 0 holds the names and index 1 the
     * references, in matching order.
     */
    private ArrayList<ArrayList<String>> mProviderArrayList;
    private ArrayList<String> mProviderReferArrayList, mProviderNameArrayList;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProviderReferArrayList = new ArrayList<String>();
        mProviderNameArrayList = new ArrayList<String>();
        mProviderArrayList = new ArrayList<ArrayList<String>>();

    }

    @Override
    protected ArrayList<ArrayList<String>> doInBackground(Object... _object) {

        // The first execute argument must be an Activity, which supplies the endpoint strings. A
        // missing or differently typed argument throws here, outside any try.
        mActivity = (Activity) _object[0];

        // Service reference with a filter clause. It is URL-encoded into the sRef query parameter
        // of both the JSON and the XML request.
        String providerServiceRef = "1:7:1:0:0:0:0:0:0:0:(type == 1) || (type == 17) || (type == 195) || (type == 25) FROM PROVIDERS ORDER BY name";

        String response = JsonParser.getJsonObject("http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port
                + mActivity.getString(R.string.getservices)
                + "?sRef=" + URLEncoder.encode(providerServiceRef));

        // An empty reply, or one starting with <html>, is taken to mean the JSON interface gave no
        // usable data, so the same query goes to the web endpoint as XML.
        if (response.startsWith("<html>") || response.equals("")) {

            try {
                InputStream provider_inputstream = XmlParser.getSaxParserResponse("http://" + HostFactory.host.addr
                        + ":" + HostFactory.host.http_Port + mActivity.getString(R.string.getservices_web)
                        + "?sRef=" + URLEncoder.encode(providerServiceRef));

                SAXParserFactory mProviderSaxParserFactory = SAXParserFactory.newInstance();
                SAXParser mProviderSaxParser = mProviderSaxParserFactory.newSAXParser();
                XMLReader mProviderParser = mProviderSaxParser.getXMLReader();
                ChannelXmlParser mChannelXmlParser = new ChannelXmlParser();

                mProviderParser.setContentHandler(mChannelXmlParser);
                mProviderParser.parse(new InputSource(provider_inputstream));
                provider_inputstream.close();

                // Replaces the list made in onPreExecute, so the result's layout is whatever
                // ChannelXmlParser builds.
                mProviderArrayList = mChannelXmlParser.getChannelArrayList();

            } catch (Exception e) {
                return null;
            }

        } else {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("services");

                // Each service adds one entry to both lists in the same pass, so index i of the
                // names matches index i of the references. A service missing either key ends the
                // parse with null.
                for (int jsonCount = 0; jsonCount < jsonArray.length(); jsonCount++) {
                    JSONObject jsonArrayInfo = jsonArray.getJSONObject(jsonCount);
                    mProviderReferArrayList.add(jsonArrayInfo.getString("servicereference"));
                    mProviderNameArrayList.add(jsonArrayInfo.getString("servicename"));

                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on both outcomes. After an exception the caught return value still stands,
                // so the caller receives null even though the lists were attached.
                mProviderArrayList.add(mProviderNameArrayList);
                mProviderArrayList.add(mProviderReferArrayList);
            }

        }
        return mProviderArrayList;
    }
}
