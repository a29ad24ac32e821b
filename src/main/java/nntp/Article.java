/*
 * Wraps one news article as raw header and body text, handing the header to a Header object that
 * parses it once in the constructor. Every field lookup, the message ID and the reference list are
 * answered from that parse.
 */
package nntp;

import java.util.Enumeration;

public class Article {

  Header header;
  String body;
  
  public Article( String header, String body) {
    this.header = new Header( header);
    this.body = body;
  }
  
  public String getBody() {
    return body;
  }

  public String getHeader() {
    return header.getText();
  }

  public String getHeaderContents( String type) {
    return header.getHeaderContents( type);
  }
  
  public String getHeaderNamed( String type) {
    return header.getHeader( type);
  }
  
  public String getMessageID() {
    return getHeaderContents( "Message-ID");
  }

  public Enumeration getReferences() {
    return header.getReferences();
  }

  public String getText() {
    return getHeader() + getBody();
  }

  /**
   * Counts the characters of header plus body, not encoded bytes; Group adds this up against its
   * size limit.
   */
  public long size() { 
    return getText().length(); 
  } 
}
