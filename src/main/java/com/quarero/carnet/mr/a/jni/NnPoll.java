/*
 * Holds an fd and an events value, both fixed at construction, plus a mutable revents that starts
 * at zero.
 */
package com.quarero.carnet.mr.a.jni;

public class NnPoll   
{
   public NnPoll(int fd, int events)
   {
      this.fd = fd;
      this.events = events;
      this.revents = 0;
   }
   
   public final int fd; // read-only
   public final int events;
   public int revents;
}
