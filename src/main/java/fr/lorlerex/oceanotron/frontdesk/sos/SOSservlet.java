/*
 * Answers GET with a small HTML page that links to the SOS and WFS GetCapabilities requests and to
 * their manuals. POST is accepted but writes nothing. The links are built from the request URL
 * with its last three characters cut off.
 */
package fr.lorlerex.oceanotron.frontdesk.sos;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SOSservlet extends HttpServlet {

   private static final long serialVersionUID = 1L;

   protected void doGet(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {
	  // Cuts the final three characters from the request URL. For example, a URL ending in
	  // "/app/sos" gives a base ending in "/app/", so the SOS link ends in
	  // "/app/SOS/default?service=SOS&request=GetCapabilities".
	  String currentUrl = request.getRequestURL().toString().substring(0,request.getRequestURL().toString().length()-3);
	  String capabilitiesSOS = "SOS/default?service=SOS&request=GetCapabilities";
	  String capabilitiesWFS = "WFS/default?request=getCapabilities&service=WFS&version=2.0.0";
      PrintWriter out = response.getWriter();
      out.println("<h1>SOS</h1>");
      out.println("Oceanotron SOS web service allows querying observations data and network and platform description for download and advanced visualization.<br/>");
      out.println("<b><a href=\""+currentUrl+capabilitiesSOS+"\">Capabilities of the SOS service</a></b><br/>");
      out.println("<b>for more details about SOS web service, please refer to : <a href=\"ftp://ftp.docs.example/oceanotron/doc/users/HowTo_UseOceanotronSOSfrontdesk.pdf\">SOS manual</a></b><br/>");
      out.println("<h1>WFS</h1>");
      out.println("Oceanotron WFS web service provide access to observation attributes for discovery.<br/>");
      out.println("<b><a href=\""+currentUrl+capabilitiesWFS+"\">Capabilities of the WFS service</a></b><br/>");
      out.println("<b>for more details about WFS web service, please refer to : <a href=\"ftp://ftp.docs.example/oceanotron/doc/users/HowTo_UseOceanotronWFSfrontdesk.pdf\">WFS manual</a></b><br/>");

   }

   /**
    * The body is empty, so a POST gets a response with no content.
    */
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {

   }
}
