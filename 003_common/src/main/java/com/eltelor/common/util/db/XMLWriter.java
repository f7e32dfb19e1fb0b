/*
 * Writes XML text to a file one line at a time. Callers build the structure themselves by pairing
 * start and end tag calls and passing a nesting depth to each. Each line is indented by depth
 * times tabStop spaces, and only element text is escaped. close must be called to release the
 * file.
 */
package com.eltelor.common.util.db;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * XMLWriter includes several methods to facilitate creation of XML documents.
 */

public class XMLWriter {
  private PrintWriter pw;
  private int tabStop = 4;

  /*
    To create using a file.
   */
  public XMLWriter(String fileName) throws IOException {
    // The FileWriter replaces any existing file, and auto-flush makes each println reach the file
    // right away.
    pw = new PrintWriter(new FileWriter(fileName), true);
  }

  public void setTabStop(int t) {
    tabStop = t;
  }

  public void echo(String txt) {
    pw.println(txt);
  }

  public void printStartTagLine(String tag, int tabT) {
    printIndent(tabT);
    pw.println("<" + tag + ">");
  }

  public void printElementLine(String tag, String txt, int tabT) {
    // Only the text is escaped; the tag name is written exactly as given.
    String text = fixXMLChars(txt);

    printIndent(tabT);

    pw.print("<" + tag + ">");
    pw.print(text);
    pw.println("</" + tag + ">");
  }

  public void printEndTagLine(String tag, int tabT) {
    printIndent(tabT);
    pw.println("</" + tag + ">");
  }

  public void printEmptyElementTagLine(String tag, int tabT) {
    printIndent(tabT);
    pw.println("<" + tag + "/>");
  }

  private void printIndent(int tabT) {
    // For example, depth 2 with the default tabStop of 4 gives 8 spaces, and a depth of zero or
    // less gives none.
    for (int i = 0; i < (tabT * tabStop); i++) {
      pw.print(" ");
    }
  }

  /**
   * Only '<', '>' and '&' are escaped, so "a<b" becomes "a&lt;b". The first pass returns the input
   * unchanged when nothing needs escaping.
   */
  private String fixXMLChars(String in) {
    // escape '<', '>' and '&'
    char [] words = in.toCharArray();
    String out;
    boolean needFix = false;
    for (int i = 0; i < words.length; i++) {
      if ((words[i] == '>') || (words[i] == '<') || (words[i] == '&')) {
        needFix = true;
      }
    }

    if (needFix) {
      out = "";
      for (int i = 0; i < words.length; i++) {
        if (words[i] == '>') {
          out = out + "&gt;";
        } else {
          if (words[i] == '<') {
            out = out + "&lt;";
          } else {
            if (words[i] == '&') {
              out = out + "&amp;";
            } else {
              out = out + words[i];
            }
          }
        }
      }
    } else {
      out = in;
    }
    return out;
  }

  public void close() {
    pw.close();
  }
}
