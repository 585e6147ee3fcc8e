/*
 * Response holder whose dat is a plain string, not a nested object.
 */
package com.alvevex.lcx.Model;


   public class HandleFlags {

       public int status;
       public String msg;
       public String dat;


   }
