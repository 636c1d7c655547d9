/*
 * Holds a repository key as a context part, an entry part and the full key, each built from
 * components in name[position] form, plus the entry's position. The string constructor fills them
 * by splitting the key with RepoJNDINameParser and normalizing each component through
 * RepoNameParser. resetKey, switchContext and resetFullKey move components between context and
 * entry. getAsData and setFromData carry the four fields through an IData.
 */
package com.wm.app.repov4.util;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryInvalidKeySyntax;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class RepoCompoundKey implements IDataPortable {
   private String _contextKey = null;
   private String _fullKey = null;
   private String _entryKey = null;
   private int    _entryKeyPos = 0;    
   /**
    * Reused for every parse, and each call overwrites its previous result.
    */
   private RepoNameParser _parser = new RepoNameParser();
   private NameParser _jndiParser = new RepoJNDINameParser();

   private static final String CONTEXT_KEY  = "contextkey";
   private static final String FULL_KEY     = "fullkey";
   private static final String ENTRY_KEY    = "entrykey";
   private static final String ENTRY_KEYPOS = "entrykeypos";

   public RepoCompoundKey() {
   }

   public RepoCompoundKey(RepoCompoundKey k) {
      _contextKey = k.getCtxKey();
      _fullKey    = k.getFullKey();
      _entryKey   = k.getKey();
      _entryKeyPos= k.getKeyPos();
   }
 
   public String toString() {
      return  "context=" + _contextKey +  ", entry=" + _entryKey + ", position=" + _entryKeyPos;
   }

   /**
    * Only keys present in data overwrite fields, and entrykeypos must hold an Integer.
    */
   public void setFromData(IData data) {
      IDataCursor cursor = data.getCursor();

      while(cursor.next()) {
         String key = cursor.getKey();
         if (key.equals(CONTEXT_KEY)) {
            _contextKey = (String) cursor.getValue();
         }
         if (key.equals(FULL_KEY)) {
            _fullKey = (String) cursor.getValue();
         }
         if (key.equals(ENTRY_KEY)) {
            _entryKey = (String) cursor.getValue();
         }
         if (key.equals(ENTRY_KEYPOS)) {
            _entryKeyPos = ((Integer) cursor.getValue()).intValue();
         }
      }
   }
   
   public IData getAsData() {
      IData data = RepoBasicData.create();
      IDataCursor cursor = data.getCursor();

      cursor.insertBefore(CONTEXT_KEY, _contextKey);
      cursor.insertBefore(FULL_KEY, _fullKey);
      cursor.insertBefore(ENTRY_KEY, _entryKey);
      cursor.insertBefore(ENTRY_KEYPOS, new Integer(_entryKeyPos));

      cursor.destroy();
      return data;
   }

   public RepoCompoundKey(String key) throws RepositoryException {
      if (key != null) {
         parseKey(key);
      }
   }

   //Narrow the context to the given one and move the rest of the full key into the entry key.
   public void resetKey(RepoCompoundKey ctxkey) {
      String ctx = ctxkey.getCtxKey();
     
      // Requires non-null context and full keys. Example: context a[0]/b[0], full a[0]/b[0]/c[1]
      // and ctx a[0] give entry b[0]/c[1] and context a[0]; the +1 skips the character after the
      // ctx prefix, and the entry position is left unchanged.
      if (_contextKey.startsWith(ctx)) {
         _entryKey   = _fullKey.substring(ctx.length() + 1);
         _contextKey = ctx;
         resetFullKey();
      }
   }

   private void parseKey(String key) throws RepositoryException {
      try {
         Name names = _jndiParser.parse(key);
         int size = names.size();
         Name compositeName = new CompositeName();
         for (int i=0; i < size; i++) {
            // Normalizes each component, e.g. a becomes a[0]; a component whose parsed key is
            // empty becomes an empty component.
            _parser.parse(names.get(i));
            String k = _parser.toString();
            if (k != null) {
               compositeName.add(k);
            } else {
               compositeName.add("");
            }
         }
 
         if (size > 0) {
            size--;
            _entryKey = compositeName.get(size);
            // Example: components a and b[2] give entry b[2], position 2, full a[0]/b[2] and
            // context a[0]; an empty last component is dropped, which leaves the entry null.
            if ((_entryKey != null) && (_entryKey.length() != 0)) {
               _parser.parse(_entryKey);
               _entryKeyPos = _parser.getPosition(); 
            } else {
               _entryKey = null;
               _entryKeyPos = 0;
               compositeName.remove(size);
            }

            _fullKey = compositeName.toString();
            // Only a key with two or more components yields a context; with a null entry the empty
            // part is already gone, so the context equals the full key.
            if (size > 0) {
               if (_entryKey != null) {
                  compositeName.remove(size);
               }
               _contextKey = compositeName.toString();
            }
         }
      } catch (NamingException e) {
         throw new RepositoryException(e);
      }
   }

   public String getCtxKey() {
      return _contextKey;
   }

   public String getFullKey() {
      return _fullKey;
   }  
   
   public String getKey() {
      return _entryKey;
   }

   /**
    * Returns the entry's name without position, index or escapes, e.g. b[2] gives b.
    */
   public String getRawKey() throws RepositoryInvalidKeySyntax {
      if (_entryKey != null) {
         _parser.parse(_entryKey);
         return _parser.getKey();
      } else {
         return _entryKey;
      }
   }

   public void setKey(String k) {
      _entryKey = k;
   }

   public int getKeyPos() {
      return _entryKeyPos;
   }

   public void setKeyPos(int p) {
      _entryKeyPos = p;
   }

   public Object clone() {
      return new RepoCompoundKey(this);
   }

   /**
    * Drops the first component and joins the raw keys of the rest with '/', e.g. a[0], b[2], c[0]
    * give b/c. Any exception, including one from a null full key, is swallowed and the text built
    * so far is returned.
    */
   public String getFullRawKey() {
      String k = "";

      try {
         Name names = _jndiParser.parse(getFullKey());
         names.remove(0);
         int size = names.size();
         for (int i=0; i < size; i++) {
            if (k.length() > 0) {
               k += "/";
            }
            _parser.parse(names.get(i));
            String rawKey = _parser.getKey();
            k += rawKey;      
         }
      } catch (Exception e) {
      }

      return k;
   }

   /**
    * Same as getFullRawKey but over the context key; a null context gives an empty string.
    */
   public String getFullRawCtx() {
      String k = "";

      try {
         String ctx = getCtxKey();
         if (ctx != null) {
            Name names = _jndiParser.parse(ctx);
            names.remove(0);
            int size = names.size();
            for (int i=0; i < size; i++) {
               if (k.length() > 0) {
                  k += "/";
               }
               _parser.parse(names.get(i));
               String rawKey = _parser.getKey();
               k += rawKey;
            }
         }
      } catch (Exception e) {
      }

      return k;
   }

   public void resetFullKey() { 
      if (_entryKey != null) {
         _fullKey = _contextKey + "/"  + _entryKey;
      } else { 
         _fullKey = _contextKey;
      }
   }
   
   /**
    * Moves the entry into the context, e.g. context a[0] with entry b[2] becomes context a[0]/b[2]
    * with no entry; a null entry leaves everything unchanged.
    */
   public void switchContext() throws RepositoryException {
      if (_entryKey != null) {
         _contextKey = (_contextKey == null) ? _entryKey : _contextKey + "/" + _entryKey;
         _entryKey = null;
         _entryKeyPos = 0;
         _fullKey = _contextKey;
      }
   }
}
