/*
 * Drains queued packets from PacketDatabase on one background thread and turns each packet type
 * into an IxranorApi call. The singleton keeps its context and API in static fields, and its
 * constructor registers a network listener so that a reconnect calls start again. start is
 * synchronized and checks the running flag, so no second thread is launched while one is draining.
 * The thread clears the flag once the database reports no first packet.
 */
package com.ixranor.android.tracking;

import android.content.Context;

import com.ixranor.android.download.Packet;
import com.ixranor.android.download.IxranorApi;
import com.ixranor.android.util.Logger;
import com.ixranor.android.service.NetworkChangeReceiver;

import java.util.ArrayList;

public class PacketRunner {

    private static volatile Boolean running = false;
    private static IxranorApi api = null;
    static Context appContext = null;
    private static PacketRunner instance = null;
    private final String logTag = "PacketRunner";
    private ArrayList<Packet> pendingPackets;

    private PacketRunner(Context context) {


        appContext = context;
        api = IxranorApi.getInstance(appContext);
        pendingPackets = new ArrayList<Packet>();
        NetworkChangeReceiver.addListener(new NetworkStateListener(this));

    }

    /**
     * The context is used only on first creation; later arguments are ignored.
     */
    public static PacketRunner getInstance(Context context) {
        if(null == instance)
            instance = new PacketRunner(context);
        return instance;
    }

    /**
     * running is set before the thread starts, so a call that arrives in between already sees it
     * as running.
     */
    public synchronized void start(){
        if(!running){
            Logger.info(logTag,"Thread starting");
            running = true;
            RunnerThread rt = new RunnerThread();
            rt.setUncaughtExceptionHandler(new RunnerExceptionHandler(this));
            rt.setName("Example Runner Thread");
            rt.start();
        }
        else{
            Logger.info(logTag,"Thread already running");
        }
    }

    private static class RunnerThread extends Thread {

        @Override
        public void run() {
            if(appContext != null){
                Packet packet = null;
                PacketDatabase packetDatabase = PacketDatabase.getInstance(appContext);

                // Nothing in this loop deletes a packet, so it moves on only if the database or
                // the API call removes the handled one. getFirstPacket is read twice per pass.
                while (packetDatabase.getFirstPacket() != null) {
                    packet = packetDatabase.getFirstPacket();
                    if (packet != null) {
                        Logger.info("Runner-" , " Packet-id" + packet.getId() + "tag-" + packet.getType() + "data-" + packet.getData());
                        // Types map as 1 fetch all details, 2 share referral, 3 save profile, 4
                        // active user, 5 register download, 6 send share, 7 URL metrics, 8 credits
                        // and 9 event; types 1, 3, 4 and 8 ignore the packet data.
                        try {


                            // Types with no branch here make no call. Exceptions are caught per
                            // packet so draining continues.
                            if (packet.getType() == 1) {
                                api.fetchAllDetails();
                            } else if (packet.getType() == 5) {
                                //Download
                                api.registerDownload(packet.getData());
                            } else if (packet.getType() == 3) {
                                //save Profile
                                api.saveProfile();
                            }
                            else if (packet.getType() == 4) {
                                //active user
                                api.activeUser();
                            }
                            else if (packet.getType() == 2) {
                                //share
                                api.shareReferral(packet.getData());
                            }
                            else if(packet.getType() == 6){
                                api.sendShare(packet.getData());
                            }
                            else if(packet.getType() == 7){
                                api.getUrlMetrics(packet.getData());
                            }
                            else if(packet.getType() == 8){
                                api.getCredits();
                            }
                            else if( packet.getType() == 9){
                                api.sendEvent(packet.getData());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Clearing the flag here lets the next start, for example one from a reconnect,
                // launch a new thread.
                Logger.info("Runner","Looks good.No packets to send.Runner Stoped");
                running = false;
            }

        }
    }
}
