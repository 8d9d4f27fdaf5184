/*
 * Turns the server's version XML into a map of up to four trimmed text values: versionName,
 * fileName, loadUrl and description.
 */
package com.elrivia.school.robot.update;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** * 利用xmlpullparser解析服务器返回的xml文件 * xml文件包含了版本号和下载地址 */ 
public class ParseXmlService {
		public HashMap<String, String> parseXml(InputStream inStream) {         
			// Any parse or read error returns null rather than a partly filled map, and isUpdate
			// treats that as failure (2).
			HashMap<String, String> hashMap = null;          
			try {             
				XmlPullParser parser = Xml.newPullParser();              
				parser.setInput(inStream, "UTF-8");              
				int eventType = parser.getEventType();               
				while (eventType != XmlPullParser.END_DOCUMENT) {  
					switch (eventType) {                     
					case XmlPullParser.START_DOCUMENT:                         
						// The parser reports the document start first, so the map exists before
						// any put below.
						hashMap = new HashMap<String, String>();                         
						break;                      
					case XmlPullParser.START_TAG:                       
						String tag = parser.getName();                     
						// Tag names match ignoring case, wherever the element sits in the tree; a
						// repeated tag overwrites the earlier value, and other tags are skipped.
						if ("versionName".equalsIgnoreCase(tag)) {                             
							// nextText reads only plain text content; an element with child
							// elements raises XmlPullParserException, which ends in null.
							hashMap.put("versionName", parser.nextText().trim());                         
						}else if ("fileName".equalsIgnoreCase(tag)) {                             
							hashMap.put("fileName", parser.nextText().trim()); 
						}else if ("loadUrl".equalsIgnoreCase(tag)) {                             
							hashMap.put("loadUrl", parser.nextText().trim());
						}else if ("description".equalsIgnoreCase(tag)) {                             
							hashMap.put("description", parser.nextText().trim());
						}                         
						break;                  
					case XmlPullParser.END_TAG:                        
						break;                     
				}                 
				eventType = parser.next();             
			}          
		}catch (XmlPullParserException e) {            
			e.printStackTrace();         
			hashMap = null;
		} catch (IOException e) {
			e.printStackTrace();  
			hashMap = null;
		}          
			return hashMap;  
     	} 
 }
