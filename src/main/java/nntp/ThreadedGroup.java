package nntp;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class ThreadedGroup extends Group {

  Vector threads = new Vector();
  
  public ThreadedGroup( String n, String s, int firstArticleRetrieved, int sizeLimit, ArticleFactory factory) {
    super( n, s, firstArticleRetrieved, sizeLimit, factory);
  }

  /**
   * @param sizeLimit the maximum size the group of articles ought to occupy in memory
   */
  public ThreadedGroup( String n, String s, int firstArticleRetrieved, long sizeLimit, ArticleFactory factory) {
    super( n, s, firstArticleRetrieved, sizeLimit, factory);
  }

  public void addThread( ThreadedArticle art) {
    threads.addElement( art);
  }

  public ThreadedArticle findCommonAncestor( ThreadedArticle currentArticle ) {
        
        Enumeration groupArticles = this.getArticles();
        while (groupArticles.hasMoreElements ()) {
	        ThreadedArticle otherArticle = (ThreadedArticle)
                                   groupArticles.nextElement();

		// Identity check, so the article is never matched with itself.
		if (otherArticle == currentArticle) {
			continue;
		}

		// Returns the first article in group order sharing any reference, not necessarily the
		// closest one.
		if (otherArticle.shareCommonAncestor (currentArticle)) {
			return otherArticle;
		}
        }
    return null;
  }
  
  public Enumeration getThreads() {
    return threads.elements();
  }

  /**
   * Threads every article of the group: an article becomes a child of the most
   * recent referenced article found in the group, otherwise of another article
   * sharing a reference with it, otherwise it starts a new thread.
   */
  public void thread() {
    Enumeration artEnum = getArticles();

    // for each current article
    while( artEnum.hasMoreElements()) {
      ThreadedArticle art = (ThreadedArticle)artEnum.nextElement();
      
      Enumeration e = art.getReferences();
      //push the references onto the stack
      Stack s = new Stack();
      while (e.hasMoreElements ()) {
          // Pushing the references puts the last, and most recent, reference on top of the stack.
          s.push (e.nextElement ());
      }		  
      // look for a parent, starting with the last reference
      boolean foundParentArticle = false;
      while( !s.empty() && foundParentArticle == false) {
        String commonID = (String)s.pop();
        
        // look for the matching article by ID in the current group
        ThreadedArticle parent = (ThreadedArticle)getArticleByID( commonID);
        if( parent != null) {
	  foundParentArticle = true;
	  parent.addChildArticle( art);
	}
      }
      
      if( foundParentArticle == false) {
	  ThreadedArticle potentialParent = findCommonAncestor (art);

	  //if common referencer detected
	  if (potentialParent != null) {
	    int potentialParentNumber = getArticleNumber (potentialParent);
	    int numberOfCurrentArticle = getArticleNumber (art);
	    // A related article that comes later in the group cannot be a parent, so this article
	    // starts its own thread.
	    if (potentialParentNumber > numberOfCurrentArticle) {
	      addThread (art);
		} else {
	      // attach the article to the earlier article sharing a reference
	      potentialParent.addChildArticle (art);
		}
	  }

	  // no related article was found, so the article starts a new thread
	  if( potentialParent == null) {
	    addThread( art);
	  }
      }
    }
  }
}
