/*
 * Parses raw article header text line by line. It keeps whole lines, tag included, for Subject,
 * From, Date, References and Message-ID, and appends indented continuation lines to References
 * only. After the read, the References line is split into message-ID tokens. getHeader maps a
 * field name to its stored line, and getHeaderContents strips the tag from that line. getText
 * returns the unparsed text.
 */
package nntp;

import ObneRex.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class Header {

  String header;
  String subject;
  String from;
  String date;
  String id;
  String refs;
  Vector refsList = new Vector();

  public Header( String header) {
    this.header = header;
    BufferedReader buff = new BufferedReader( new StringReader( header));
    try {
      // Only lines starting with the listed tags, and the lines that go on with References, are
      // kept, and the whole line, tag included, is stored.
      boolean inRefs = false;
      while( buff.ready()) {
	String str = buff.readLine();
	
	if( str == null)
	  break;
	
	// A long References header goes on in lines that start with white space.
	if( inRefs && (str.startsWith( " ") || str.startsWith( "\t"))) {
	  // The continuation line is appended with its leading white space, so tokenizing later still
	  // separates the IDs.
	  this.refs += str;
	  continue;
	}
	// Reset on every non-continuation line, so indented lines are joined only while they directly
	// follow References.
	inRefs = str.startsWith( "References:");

	// A repeated tag replaces the earlier line, so the last occurrence wins.
	if( str.startsWith( "Subject:")) {
	  this.subject = str;
	}
	else if( str.startsWith( "From:")) {
	  this.from = str;
	}
	else if( str.startsWith( "Date:")) {
	  this.date = str;
	}
	else if( str.startsWith( "References:")) {
	  this.refs = str;
	}
	else if( str.startsWith( "Message-ID:")) {
	  this.id = str;
	}
      }
    } catch( IOException e) {
      System.err.println( "Unexpected IO exception in PilotHeader.getHeader() with input:" + header);
    }
      
      // fill vector of references
      if( refs != null) {
	refsList = new Vector();
	StringTokenizer st = new StringTokenizer( refs);
	// The first token is the "References:" tag itself. For example, "References: <a@x> <b@y>"
	// yields two entries.
	st.nextToken( );
	while( st.hasMoreTokens()) {
	  refsList.addElement( st.nextToken().trim());
	}
      }

      Assert.ensure( date != null && subject != null && from != null);
  }

  private String extractStringBetween( String strToParse, String leftStr, String rightStr) {
    int leftStrIndex;
    int rightStrIndex;
    String str;

    leftStrIndex = strToParse.indexOf( leftStr);
    rightStrIndex = strToParse.indexOf( rightStr);
    str = strToParse.substring(leftStrIndex + leftStr.length(), rightStrIndex);
    return( str);
  }

  public String getDate() {
    return date;
  }

  public String getFrom() {
    return from;
  }

  public String getHeader( String type) {
    // Matches only these five names, exactly and case-sensitively.
    if( type.equals( "From")) {
      return from;
    }
    else if( type.equals( "Subject")) {
      return subject;
    }
    else if( type.equals( "Date")) {
      return date;
    }
    else if( type.equals( "Message-ID")) {
      return id;
    }
    else if( type.equals( "References")) {
      return refs;
    }
    else {
      Assert.assert_( false, "Unsupported header requested: " + type);
      return null;
    }
  }

  public String getHeaderContents( String type) {
    String str = getHeader( type);
    // A header the article lacks, such as Message-ID, gives null.
    if( str == null)
      return null;
    // Drops the first token, the tag, and rejoins the rest with single spaces: "Subject:  Re:
    // hi" gives "Re: hi". A line holding only the tag makes the second nextElement throw
    // NoSuchElementException.
    StringTokenizer st = new StringTokenizer( str);
    st.nextElement();
    String result = (String)st.nextElement();
    while( st.hasMoreElements())
      result += " " + st.nextElement();
    return result;
  }
  
  /**
   * @return an enumeration of Strings with message IDs
   */
  public Enumeration getReferences() {
    // Empty when the header had no References line.
    return refsList.elements();
  }
    
  public String getSubject() {
    return subject;
  }

  public String getText() {
    return header;
  }
}
