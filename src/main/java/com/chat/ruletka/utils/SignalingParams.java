/*
 * Holds WebRTC settings for a peer connection: an ICE server list, peer-connection, video and
 * audio constraints, and two short signaling messages. A shared default instance is built lazily,
 * and static lists track hosted TURN servers: a pool of plain server URIs and a pending pair of
 * TCP and UDP entries that ends the default instance's ICE list. Picking a server by pair id or
 * setting new credentials rebuilds that pair and swaps it in place of the last entries of the
 * shared list. Creating the pool happens in the three- and four-argument constructors, so
 * defaultInstance() must have run before addTurnServers or changeListOfHostedServersByPairId use
 * the pool.
 */
package com.chat.ruletka.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection.IceServer;

public class SignalingParams {
	public List<IceServer> iceServers;
	public static SignalingParams defaultInstance;
	private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
	private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
	private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
	private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
	private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
	public final MediaConstraints pcConstraints;
	public final MediaConstraints videoConstraints;
	public final MediaConstraints audioConstraints;
	/**
	 * Credentials put on every TURN entry built later; addCredentialsToTurnServer replaces both.
	 */
	private static String userNameCached = "username";
	private static String passwordCached = "password";
	private static String defaultTurnSever = "turn:203.0.113.10:3478";
	private static String suffixTCP = "?transport=tcp";
	private static String suffixUDP ="?transport=udp";
	/**
	 * Count of trailing entries in the default ICE list that belong to the hosted pair, set on
	 * each swap.
	 */
	public static int sizeOfHostedServers = 0;


	/**
	 * Pool of hosted TURN URIs without a transport suffix; a suffix is appended when one is
	 * picked.
	 */
	private static ArrayList<IceServer> hostedTurnServes ;
	/**
	 * Entries that currently end the default ICE list; each swap removes as many trailing entries
	 * as this list holds.
	 */
	private static ArrayList<IceServer> hostedTurnServesNeedToBeAdded;

	
	public static String createLoginMessageToWS(JSONObject jsObj) {
		// The login message is a three-letter prefix followed directly by the JSON text.
		String loginString = "LOG" + jsObj.toString();
		return loginString;
	}
	
	public static String createBeginDialogMessageToSR() {
		String beginDialogMessage = "NXT{}";
		return beginDialogMessage;
	}
	
	
	public SignalingParams(
			List<IceServer> iceServers, MediaConstraints pcConstraints,
			MediaConstraints videoConstraints, MediaConstraints audioConstraints) {
	    // Null arguments fall back to the defaults one by one, so callers may override just some
	    // settings.
	    this.iceServers = iceServers != null ? iceServers : defaultIceServers();
		this.pcConstraints = pcConstraints != null ? pcConstraints : defaultPcConstraints();
		this.videoConstraints = videoConstraints != null ? videoConstraints : defaultVideoConstraints();
		this.audioConstraints = audioConstraints != null ? audioConstraints : defaultAudioConstraints();
		createListTurnServers();
	}

    public SignalingParams(MediaConstraints pcConstraints,
                           MediaConstraints videoConstraints, MediaConstraints audioConstraints) {
        this.iceServers = defaultIceServers();
        this.pcConstraints = pcConstraints != null ? pcConstraints : defaultPcConstraints();
        this.videoConstraints = videoConstraints != null ? videoConstraints : defaultVideoConstraints();
        this.audioConstraints = audioConstraints != null ? audioConstraints : defaultAudioConstraints();
        createListTurnServers();
    }

	/**
	 * The given servers are placed ahead of the defaults, and the hosted TURN pool is not created
	 * here.
	 */
	public SignalingParams(
			List<IceServer> iceServers) {
	    this.iceServers = defaultIceServers();
		this.pcConstraints = defaultPcConstraints();
		this.videoConstraints = defaultVideoConstraints();
		this.audioConstraints = defaultAudioConstraints();
		addIceServers(iceServers);
	}

	/**
	 * Does not create the hosted TURN pool, unlike the constructors that take constraints.
	 */
	public SignalingParams() {
	    this.iceServers = defaultIceServers();
		this.pcConstraints = defaultPcConstraints();
		this.videoConstraints = defaultVideoConstraints();
		this.audioConstraints = defaultAudioConstraints();
	}
	

	/**
	 * Built once and then returned on every call; static methods edit its ICE list in place, so
	 * all users see the changes.
	 */
	public static SignalingParams defaultInstance() {
		if (defaultInstance != null) return defaultInstance;
		else {
			MediaConstraints pcConstraints =defaultPcConstraints();
			MediaConstraints videoConstraints =defaultVideoConstraints();
			MediaConstraints audioConstraints =defaultAudioConstraints();
			List<IceServer> iceServers = defaultIceServers();
			defaultInstance = new SignalingParams(iceServers, pcConstraints, videoConstraints, audioConstraints);
			return defaultInstance;
		}
	}

	private static MediaConstraints defaultPcConstraints() {
		MediaConstraints pcConstraints = new MediaConstraints();
		// DTLS-SRTP is optional, while offering to receive both audio and video is mandatory.
		pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

		pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

		return pcConstraints;
	}

	private static MediaConstraints defaultVideoConstraints() {
		MediaConstraints videoConstraints = new MediaConstraints();
		// Minimum and maximum are equal, which fixes capture at 640x480 and 30 frames per second.
		videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "640"));
		videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "480"));
		videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "640"));
		videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "480"));
		videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "30"));
		videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "30"));
		return videoConstraints;
	}

	private static MediaConstraints defaultAudioConstraints() {
		MediaConstraints audioConstraints = new MediaConstraints();

		 // Echo cancellation, auto gain, high-pass filtering and noise suppression are all
		 // switched off.
		 audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
		 audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
		 audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
		 audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));

		 return audioConstraints;
	}
	
	/**
	 * Runs only once. The pending list starts with the default TCP and UDP entries, which end the
	 * shared list; the hosted list holds the default server without a transport suffix.
	 */
	private static void createListTurnServers () {
		if (hostedTurnServes == null) {
			hostedTurnServes = new ArrayList<IceServer>();
			hostedTurnServes.add(new IceServer(defaultTurnSever, userNameCached, passwordCached));
			hostedTurnServesNeedToBeAdded = new ArrayList<IceServer>();
			hostedTurnServesNeedToBeAdded.add(new IceServer(defaultTurnSever+suffixTCP, userNameCached, passwordCached));
			hostedTurnServesNeedToBeAdded.add(new IceServer(defaultTurnSever+suffixUDP, userNameCached, passwordCached));
		}
	}

	private static void refreshListTurnServers () {
		ArrayList<IceServer>  tmpIceServers =  new ArrayList<IceServer>();
		int size = hostedTurnServes.size();
		for (int i = 0; i < size; i++) {
			// Each entry keeps its URI but takes the current cached credentials, so later picks by
			// pair id carry the new login.
			tmpIceServers.add(new IceServer(hostedTurnServes.get(i).uri, userNameCached, passwordCached));
		}
		hostedTurnServes.clear();
		hostedTurnServes = tmpIceServers;

	}
	
	public static void addTurnServers(Set<String> serves){
		// Replaces the whole pool; each string should be a URI without a transport suffix, since
		// one is appended when it is picked.
		hostedTurnServes.clear();
		for (String ipserver : serves) {
			hostedTurnServes.add(new IceServer(ipserver, userNameCached, passwordCached));
		}
	}
	
	public static void changeListOfHostedServersByPairId(int pairId){
		try {
			createListTurnServers ();
			IceServer iceServerUPD;
			IceServer iceServerTCP;
			hostedTurnServesNeedToBeAdded.clear();
			// Picks one pool entry round-robin by pair id, e.g. pool of 3 and pairId 7 give index
			// 1; a negative id or an empty pool throws and is only logged.
			int index = pairId % hostedTurnServes.size();

			iceServerUPD = new IceServer(hostedTurnServes.get(index).uri+suffixUDP, userNameCached, passwordCached) ;
			iceServerTCP = new IceServer(hostedTurnServes.get(index).uri+suffixTCP, userNameCached, passwordCached) ;

			// The pending list ends up with two entries again, the count the removal loop in the
			// update relies on.
			hostedTurnServesNeedToBeAdded.add(iceServerUPD);
			hostedTurnServesNeedToBeAdded.add(iceServerTCP);
			updateListOfHostedTurnServers();
		} catch (Exception e) {
			Log.e("logapp1","changeListOfHostedServersByPairId = " + e.toString());
		}
	}

	public static void updateListOfHostedTurnServers(){
		List<IceServer> iceServers = SignalingParams.defaultInstance().iceServers;
		int size = iceServers.size();
		sizeOfHostedServers = hostedTurnServesNeedToBeAdded.size();
		// Remove the trailing hosted servers
		for(int i=size-sizeOfHostedServers;i<size;i++){size--;iceServers.remove(i);i--;}

		// Add hosted TURN servers
		for (int i = 0; i < sizeOfHostedServers; i++){
			// New entries are appended, so the hosted pair is again the tail the next swap
			// removes.
			iceServers.add(new IceServer(hostedTurnServesNeedToBeAdded.get(i).uri,userNameCached, passwordCached));
		}

		// Sets the same list object back on the default instance.
		SignalingParams.defaultInstance().setIceServers(iceServers);
	}

	public static void addCredentialsToTurnServer(String turnUser, String turnPassword){
		List<IceServer> iceServers = SignalingParams.defaultInstance().iceServers;
		int size = iceServers.size();
		sizeOfHostedServers = hostedTurnServesNeedToBeAdded.size();
		// Remove the trailing hosted servers
		for(int i=size-sizeOfHostedServers;i<size;i++){size--;iceServers.remove(i);i--;}

		// Add hosted TURN servers with the new credentials
		for (int i = 0; i < sizeOfHostedServers; i++){
			// Only these new entries get the given credentials; entries left earlier in the list
			// keep theirs.
			iceServers.add(new IceServer(hostedTurnServesNeedToBeAdded.get(i).uri, turnUser, turnPassword));
		}
		// Cached after building the entries so later TURN entries, the refreshed pool and any new
		// default list use them.
		userNameCached = turnUser;
		passwordCached = turnPassword;
		refreshListTurnServers();
		SignalingParams.defaultInstance().setIceServers(iceServers);
	}

	public static List<IceServer> defaultIceServers()
	{
		// Five STUN entries come first; the last two entries, TURN over TCP then UDP with the
		// cached credentials, form the first hosted pair.
		List<IceServer> iceServers = new ArrayList<>(25);
		iceServers.add(new IceServer("stun:stun.l.google.com:19302"));
		iceServers.add(new IceServer("stun:stun1.l.google.com:19302"));
		iceServers.add(new IceServer("stun:stun2.l.google.com:19302"));
		iceServers.add(new IceServer("stun:stun3.l.google.com:19302"));
		iceServers.add(new IceServer("stun:stun4.l.google.com:19302"));

		iceServers.add(new IceServer(defaultTurnSever+suffixTCP, userNameCached, passwordCached));
		iceServers.add(new IceServer(defaultTurnSever+suffixUDP, userNameCached, passwordCached));
		return iceServers;
	}

	public void setIceServers(List<IceServer> iceServers) {
		this.iceServers = iceServers;
	}

	public void addIceServers(List<IceServer> iceServers) {
		// The current servers are appended after the given ones, and the given list object becomes
		// the field.
		if (this.iceServers != null) iceServers.addAll(this.iceServers);
        this.iceServers = iceServers;
	}

	public void addIceServers(IceServer iceServers) {
		if (this.iceServers == null) {
			this.iceServers = new ArrayList<>();
		}
		// Inserted at the front so the hosted TURN pair stays at the tail, where the swap methods
		// expect it.
		this.iceServers.add(0, iceServers);
	}
}
