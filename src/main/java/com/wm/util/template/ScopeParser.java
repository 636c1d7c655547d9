/*
 * Parses a scope expression into a name and a value by recursive descent: param yields a string or
 * string array, rparam yields an IData record or record array. The tokenizer returns each
 * delimiter as its own token. nextToken drops tabs and turns quoted literals and bracket pairs
 * into single tokens, and peekToken keeps one token of lookahead in the nextToken field. Grammar
 * methods push identifiers and values on a shared stack, and the list and record rules pop back to
 * a fresh marker object to collect what they pushed. parse must run after construction before
 * getName or getValue return anything but null.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

//class for checking if valid format is given from item 'scope'
//1. result should be of format: param name[=str] OR rparam name[=[{...}|{...}|...]]
//2. str = 'string'
//3. result obtained from parse() is put in name, value in the end

public class ScopeParser
{
  /**
   * name and value stay null when the input starts with neither param nor rparam.
   */
  String   name = null;
  Object value;
  /**
   * Markers on this stack are compared by identity, so a parsed literal with the same text never
   * ends a list.
   */
  private ArrayList stack = new ArrayList();

  private void push(Object o){ stack.add(o); }
  private Object peek(){ if(!stack.isEmpty()){ return stack.get(stack.size() - 1); }else{ return null; } }
  /**
   * Returns null on an empty stack instead of throwing, which parse uses to see that nothing was
   * parsed.
   */
  private Object pop() 
  { 
  	Object ret = null;
  	if (!stack.isEmpty())
  	{
  		ret = stack.get(stack.size() - 1);
  		stack.remove(stack.size() - 1);
  	}
  	return ret;
  }
  
  public  String getName(){ return name; }
  public  Object getValue(){ return value; }
  /**
   * Parses args[0] and prints the result; throws when no argument is given.
   */
  public  static void main(String[] args){
    
    ScopeParser sp = new ScopeParser(args[0]);
    sp.parse();
    System.out.println(sp.toString());
    
  }
  
  public String toString(){
  
    StringBuffer sb = new StringBuffer();
    sb.append("ScopeParser { name='").append(name).append("', value");
    
    // Array values, String[] or IData[], are printed element by element, each followed by ';'.
    if(value instanceof Object[]){
      Object[] foo = (Object[])value;
      sb.append("[]={");
      for(int i = 0; i < foo.length; i++){
        sb.append(foo[i]).append(";");
      }
      sb.append("}");
    }else{
      sb.append("=").append(value);
    }
    sb.append(", stack=").append(stack).append(" }");
    return sb.toString();
  }
  

  /**
   * A scope rule leaves its name and then its value on top of the stack, so "param(x='a')" gives
   * name x and value a.
   */
  public void parse(){
  
    scope_tail();
    value = pop();
    if(value == null){ return; }
    name = (String) pop();
  }
  
  
  StringTokenizer st;
  
  /**
   * Space is not a delimiter, so text between delimiters, spaces included, is one token.
   */
  static final String ALL_DELIMS = "\t()[=',|;{}";
  
  
  public ScopeParser(String arg){
  
    // Because returnDelims is true, every delimiter comes back as a one-character token that the
    // grammar methods consume explicitly.
    st = new StringTokenizer(arg, ALL_DELIMS, true);
  }
  
  String nextToken;
  
  /**
   * The token read here is returned again by the next nextToken call.
   */
  private String peekToken(){
  
    if(nextToken != null){ return nextToken; }
    nextToken = nextToken();
    return nextToken;
  }
  
  private String nextToken(){
  
    if(nextToken != null){ String ret = nextToken; nextToken = null; return ret; }
    
    while(st.hasMoreTokens()){
    
      // Passing ALL_DELIMS restores the delimiter set after a quoted literal switched it.
      String s = st.nextToken(ALL_DELIMS);
      switch(s.charAt(0)){
        case('\t'): continue;
        // The token after '[' is discarded unchecked, so "[]" stands for the whole bracket pair.
        case('['): { st.nextToken(); return "[]"; }//go until "]" from "["
        case('\''):{
        
          StringBuffer sb = new StringBuffer();
          
          loop:while(st.hasMoreTokens()){
          
            // Inside a literal only backslash and quote split tokens; a backslash appends the
            // token after it as is, so \' yields a quote, and '' yields an empty string.
            String q = st.nextToken("\\'");
            
            switch(q.charAt(0)){
              case('\''): return sb.toString();
              case('\\'): sb.append(st.nextToken()); continue loop;
              default   : sb.append(q);
            }
          } 
          // unterminated literal: the quote itself is returned
          break;
        }
      }
    
      return s;
    }
    
    return null;
  }
  

  // scope tail ::= param_tail | rparam_tail
  private void scope_tail(){
  
    String s = nextToken();
    if("param".equals(s)){ param_tail(); }
    else if("rparam".equals(s)){ rparam_tail(); }
  }
  
  // param_tail ::= identifier pvalue
  private void param_tail(){
  
    // Skips the token after the keyword, such as an opening parenthesis; the last nextToken drops
    // the closing one.
    nextToken();
    identifier();
    pvalue();
    nextToken();
  }
 
  private void identifier(){
  
    String id = nextToken();
    push(id);
  }
  
  // pvalue :: =   "[]" string_list
  //              |'='string_literal
  private void pvalue(){
  
    String s = nextToken();
    // After "[]" one more token, such as '=', is dropped before the list is read; a value that is
    // neither "[]" nor "=" pushes nothing.
    if("[]".equals(s)){ 
    
      // pvalue :: = '[]'string_list
      nextToken();
      string_list();
    } else if("=".equals(s)){
      
      // pvalue :: = '='string_literal 
      string_literal(); 
    }
  }
  
  private void string_list(){
  
    String string_list_marker = new String();
    
    //push the magic marker
    push(string_list_marker);
    
    //string_list ::= string_literal string_tail*
    //match a literal          
    string_literal();
    
    while(",".equals(peekToken())){ string_tail(); }
    
    ArrayList list = new ArrayList();
    
    String s;
    
    // Pops back to the marker and reverses, so "'a','b'" gives {"a","b"} in source order; the
    // marker itself is popped and dropped.
    for(s = (String)pop(); (s != string_list_marker); s = (String) pop()) list.add(s);
    
    Collections.reverse(list);
    
    String ar[] = new String[list.size()];
    
    ar = (String[]) list.toArray(ar);
    push(ar);
  }
  
  private void string_literal(){
  
    String lit = nextToken();
    push(lit);
  }
  
  private void string_tail(){
  
    nextToken();
    
    string_literal();
    
  }
  
  // rparam_tail :: = identifier rvalue 
  private void rparam_tail(){
  
    nextToken();
    identifier();
    rvalue();
    nextToken();
  }
  
  // rvalue :: = "[]" rec_list
  //          | '=' record
  private void rvalue(){
  
    String s = nextToken();
    
    if("[]".equals(s)){ 
      
      // rvalue :: = '[]' rec_list       
      nextToken();
      rec_list();
    } else if("=".equals(s)){ 
      
      // rvalue :: = '=' record        
      record(); 
    }
  }
  
  private void rec_list(){
  
    IData record_list_marker = IDataFactory.create();
    
    //push the magic marker
    push(record_list_marker);
    
    //rec_list :: = record rec_list_tail*
    
    //match a record          
    record();
    
    // Records are separated by '|', so "{a='1'}|{a='2'}" gives an IData[] of two records.
    while("|".equals(peekToken())){ rec_list_tail(); }
    
    ArrayList list = new ArrayList();
    
    IData m;
    
    for(m = (IData)pop(); (m != record_list_marker); m = (IData) pop()) list.add(m);
    
    Collections.reverse(list);
    
    IData ar[] = new IData[list.size()];
    
    ar = (IData[]) list.toArray(ar);
    push(ar);
    
  }
  
  private void rec_list_tail(){
  
    nextToken();
    
    record();
    
  }
  //record :: = '{'record_tail*  
  private void record(){
  
    nextToken();
    IData record = IDataFactory.create();
    IDataCursor rc = record.getCursor(); // ..IData Cursor for filling up the IData
    
    Object val;
    String name;
    
    // The marker shows a field from an empty tail: a ';' right before '}' pushes nothing, so the
    // next pop returns the marker.
    Object record_marker = new Object();
    
    //push the magic marker
    push(record_marker);
    
    //record :: = '{'identifier pvalue ( record_tail)* '}'
    //record_tail :: = ';' [identifier pvalue]    
    
    identifier();
    
    // Field values come from pvalue, so each field holds a string or string array, never a nested
    // record.
    pvalue();
    
    val = pop();
    name = (String) pop();
    
    rc.insertAfter(name, val);
    
    while(";".equals(peekToken())){
    
      record_tail();
      
      val = pop();
      
      if(val != record_marker) { // record_tail matched a field
      
        name = (String) pop();
        rc.insertAfter(name, val);
      }
    }
    
    rc.destroy();
    // The marker is still on the stack unless an empty tail already popped it.
    if(peek() == record_marker) pop();
    
    push(record);
    
    //consume closing bracket
    nextToken();
  }
  
  private void record_tail(){
  
    //record_tail :: = ';'[identifier pvalue]
    
    nextToken();
    
    // Allows a trailing ';' before the closing brace.
    if("}".equals(peekToken())){ return; }
    
    identifier();
    
    pvalue();
  }
}
