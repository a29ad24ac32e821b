/*
 * Fetches a newsgroup's articles from an NNTP server and keeps them in memory as Article objects
 * built by the supplied factory. retrieve logs on and selects the group, then reads the first and
 * last article numbers from the reply and works out where to start. It reads each article's header
 * and body up to the lone "." line and builds the article. It stops early once the summed size
 * would pass sizeLimit, then logs off. The fields article and firstArticleRetrieved carry the next
 * number to fetch and the number of the first kept article between calls.
 */
package nntp;

import com.ibm.webrunner.beanworks.net.NNTPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Group {
  String name;
  String server;
  /**
   * 0 means start at the group's first article, and a negative value means that many back from the
   * last one; retrieve overwrites it with the real start number.
   */
  int firstArticleRetrieved = 0;
  /**
   * Next article number to fetch; retrieve returns it after the loop.
   */
  int article = 0;
  int numRetrievedArticles = 0;
  NNTPClient nntp;
  Vector articles = new Vector();
  ArticleFactory articleFactory;
  /**
   * Cap on the summed Article.size() of the kept articles; Long.MAX_VALUE stands for no limit.
   */
  long sizeLimit;
  long size;

  public void setSize( long aSize) { size = aSize; }

  public Group( String n, String s, int articlesRetrievedBack, ArticleFactory articleFactory) {
    this.name = n;
    this.server = s;
    this.firstArticleRetrieved = articlesRetrievedBack;
    this.article = articlesRetrievedBack;
    this.nntp = new NNTPClient( server);
    this.articleFactory = articleFactory;
    this.sizeLimit = Long.MAX_VALUE;
    this.size = 0;
  }

  /**
   * @param slimit approximate size limit in bytes; 0 means no limit.
   */
  public void setSizeLimit( long slimit) {
    // Mapping 0 to Long.MAX_VALUE means the sum check in retrieve never fails; a negative value is
    // stored as given, so even the first article exceeds it.
    if( slimit == 0) {
      this.sizeLimit = Long.MAX_VALUE;
    }
    else {
      this.sizeLimit = slimit;
    }
  }
  
  public Group( String n, String s, int articlesRetrievedBack, long sizeLimit, ArticleFactory articleFactory) {
    this.name = n;
    this.server = s;
    this.firstArticleRetrieved = articlesRetrievedBack;
    this.article = articlesRetrievedBack;
    this.nntp = new NNTPClient( server);
    this.articleFactory = articleFactory;
    setSizeLimit( sizeLimit);
    this.size = 0;
  }

  public void addArticle( Article art) {
    articles.addElement( art);
  }
  
  /**
   * Linear search comparing against each article's Message-ID contents. Articles without a
   * Message-ID give null and never match.
   */
  public Article getArticleByID( String ID) {
    Enumeration e = getArticles();
    while( e.hasMoreElements()) {
      Article art = (Article)e.nextElement();
      if( ID.equals( art.getMessageID())) {
        return art;
      }
    }
    return null;
  }

  public int getArticleNumber( Article art) {
    // Adds the list position to the first kept number; an article not in the list has index -1 and
    // yields firstArticleRetrieved - 1.
    return firstArticleRetrieved + articles.indexOf( art);
  }

  public Enumeration getArticles() {
    return articles.elements();
  }

  public int getCurrentArticleNumber() {
    return this.article;
  }

  public String getName() {
    return this.name;
  }

  public String getServer() {
    return this.server;
  }

  public long getSize() { 
    return size; 
  }

  public long getSizeLimit() { 
    return sizeLimit; 
  }

  private Article makeArticle( String header, String body) {
    return articleFactory.makeArticle( header, body);
  }
  
  public int numArticles() {
    return articles.size();
  }

  /**
   * run & retrieve the new articles off the server.
   */
  public int retrieve() throws IOException {
    nntp.logon();
    String articleNums;
    try {
      // The group reply is parsed as three whitespace-separated numbers: the article count, the
      // first number and the last number.
      articleNums = nntp.selectGroup( name);
    } catch( IOException e) {
      // A group the server does not carry still ends the session.
      nntp.logoff();
      throw e;
    }
    StringTokenizer strtok;
    strtok = new StringTokenizer( articleNums);
    // the first number is the article count, which is not used
    Integer.parseInt( strtok.nextToken());
    int firstarticle = Integer.parseInt( strtok.nextToken());
    int lastarticle = Integer.parseInt( strtok.nextToken());

    // For example, with firstArticleRetrieved -10 and last 3119, the start becomes 3109.
    if( firstArticleRetrieved == 0) {
      this.article = firstArticleRetrieved = firstarticle;
    }
    
    // a negative start asks for that many of the most recent articles
    if( firstArticleRetrieved < 0) {
      this.article = firstArticleRetrieved = lastarticle + firstArticleRetrieved;
      // If the group holds fewer articles than asked for, only article is clamped to 0;
      // firstArticleRetrieved keeps the negative sum.
      if( this.article < 0)
	this.article = 0;
    }
    
    // For example, a saved start of 3200 against a last number of 3119 returns 3200 without
    // fetching anything.
    if( this.article > lastarticle) {
      System.out.println( "No new articles to retrieve.");
      nntp.logoff();
      return( this.article);
    }
    else {
      System.out.println( "Retrieving articles " + this.article + " to " + lastarticle + ".");
    }
    
    while( this.article <= lastarticle) {
      try {
	String header = "";
	String artstr;
	
	// Lines are gathered until the lone "." line, and each gets a "\n" appended. A null line means
	// the stream ended, and that fails only this article.
	BufferedReader buff = nntp.retrieveArticleHeader( String.valueOf( this.article));
	artstr = buff.readLine();
	while( !".".equals( artstr)) {
	  // The stream ended before the closing "." line.
	  if( artstr == null)
	    throw new IOException( "Connection closed");
	  header = header + artstr + "\n";
	  artstr = buff.readLine();
	}

	String body = "";
	buff = nntp.retrieveArticleBody( String.valueOf( this.article));
	artstr = buff.readLine();
	while( !".".equals( artstr)) {
	  if( artstr == null)
	    throw new IOException( "Connection closed");
	  body = body + artstr + "\n";
	  artstr = buff.readLine();
	}

	Article art = makeArticle( header, body);
	long artSize = art.size();
	
	// An article that would push the total over the limit is dropped. break skips the increment,
	// so the returned number is that unkept article.
	if( (getSize() + artSize) > sizeLimit) {
	  System.out.println( "Warning: size limit reached for group: " + getName());
	  break;
	}
	else {
	  this.size += artSize;
	}
	
	addArticle( art);
	numRetrievedArticles++;
	
      } catch( IOException e) {
	// A failed article is reported and its number is still passed over, so the loop moves on to
	// the next one.
	System.out.println("\tFailed to get article " + this.article + " because: " + e.toString());
      }
      
      this.article++;
    }

    // After a full run this returns lastarticle + 1.
    nntp.logoff();
    return this.article;
  }

  public void newMethod() {
  }
}
