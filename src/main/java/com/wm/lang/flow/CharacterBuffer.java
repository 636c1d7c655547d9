/*
 * Walks a fixed string with a cursor that stays within 0 to length, and keeps a saved mark so a
 * caller can take the text between the mark and the cursor. Reads return -1 once the cursor sits
 * at length, and every move clamps rather than throws.
 */
package com.wm.lang.flow;

public class CharacterBuffer
{
     int currentIndex = 0 ;
     String text ;
     int length ;
     int mark = 0 ;
     

     public CharacterBuffer( String text ) 
     {
          this.text = text ;
          length = text.length() ;
     }
     
     public int getCurrent()
     {
          return(
               ( currentIndex == length )
               ? -1
               : (int)text.charAt( currentIndex )
          ) ;
     }
     
     public String getSelection( int howMuch )
     {
          int endIndex ;
          
          // The slice ends one past the cursor plus howMuch, clamped to length; with mark 2,
          // cursor 5 and howMuch 0 it returns characters 2 through 5. The mark must not lie past
          // that end, or substring throws.
          endIndex = currentIndex + howMuch + 1 ;
          if( endIndex > length )
          {
               endIndex = length ;
          }
          return( text.substring( mark, endIndex ) ) ;
     }
          
     public void advance( )
     {
          if( currentIndex < length )
          {
               currentIndex++ ;
          }
     }
     
     public void advanceTo( int ch )
     {
          int         next ;
          
          next = text.indexOf( ch, currentIndex ) ;
          
          // When the character is absent the cursor parks at length, so getCurrent then yields -1.
          currentIndex = next == -1 ? length : next ;
     }
     
     public void mark( )
     {
          mark = currentIndex ;
     }
     
     public int next()
     {
          // Moves first, then reads; stepping onto or past the end clamps the cursor to length and
          // returns -1.
          if( ++currentIndex >= length )
          {
               currentIndex = length ;
               return( -1 ) ;
          }
          else
          {
               return( (int)text.charAt( currentIndex ) ) ;
          }
     }
     
     public void gotoMark()
     {
          currentIndex = mark ;
     }
     
     public void reset()
     {
          currentIndex = 0 ;
     }

     /**
      * Moves the current position back a space.
      */
     public void retreat()
     {
          if( currentIndex != 0 )
          {
               currentIndex-- ;
          }
     }

}
