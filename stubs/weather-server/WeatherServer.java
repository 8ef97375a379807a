/*
 * Stand-in for the weather service: answers the app's city search and weather requests from
 * sample files, so the app and its tests run without the real service.
 * Run: java stubs/weather-server/WeatherServer.java PORT DATA_DIR
 * DATA_DIR holds cities.txt ("id;name;lat;lon" a line) and <id>.json, the weather answer without
 * provider and dates.
 *   GET /search?name=TEXT                 cities whose name contains TEXT (any case):
 *                                         [{"id":"oslo","name":"Oslo"}]
 *   GET /weather?provider=N&city=ID       the city's weather
 *   GET /weather?provider=N&lat=X&lon=Y   the weather of the city nearest to X, Y
 * The weather answer gets "provider":N and each day a "date" from today on. Unknown city: 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer
{
	static class City
	{
		String id;
		String name;
		double lat;
		double lon;
	}
	
	static Path dataDir;
	static List<City> cities = new ArrayList<City>();
	
	public static void main( String[] args ) throws IOException
	{
		int port = Integer.parseInt( args[0] );
		dataDir = Paths.get( args[1] );
		
		for ( String line : Files.readAllLines( dataDir.resolve( "cities.txt" ), StandardCharsets.UTF_8 ) )
		{
			String[] parts = line.trim().split( ";" );
			if ( parts.length < 4 )
				continue;
			City city = new City();
			city.id = parts[0];
			city.name = parts[1];
			city.lat = Double.parseDouble( parts[2] );
			city.lon = Double.parseDouble( parts[3] );
			cities.add( city );
		}
		
		HttpServer server = HttpServer.create( new InetSocketAddress( port ), 0 );
		server.createContext( "/", WeatherServer::handle );
		server.start();
		System.out.println( "Weather server on port " + port + " with " + cities.size() + " cities" );
	}
	
	static void handle( HttpExchange exchange ) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery( exchange.getRequestURI().getRawQuery() );
		try
		{
			if ( path.endsWith( "/search" ) )
			{
				send( exchange, 200, search( query.getOrDefault( "name", "" ) ) );
			}
			else if ( path.endsWith( "/weather" ) )
			{
				City city = findCity( query );
				if ( city == null || !Files.exists( dataDir.resolve( city.id + ".json" ) ) )
					send( exchange, 404, "{\"error\":\"city not found\"}" );
				else
					send( exchange, 200, weather( city, Integer.parseInt( query.getOrDefault( "provider", "3" ) ) ) );
			}
			else
			{
				send( exchange, 404, "{\"error\":\"unknown request\"}" );
			}
		}
		catch ( RuntimeException e )
		{
			send( exchange, 400, "{\"error\":\"bad request\"}" );
		}
	}
	
	static Map<String, String> parseQuery( String rawQuery )
	{
		Map<String, String> result = new HashMap<String, String>();
		if ( rawQuery == null )
			return result;
		for ( String pair : rawQuery.split( "&" ) )
		{
			int eq = pair.indexOf( '=' );
			if ( eq < 0 )
				result.put( URLDecoder.decode( pair, StandardCharsets.UTF_8 ), "" );
			else
				result.put( URLDecoder.decode( pair.substring( 0, eq ), StandardCharsets.UTF_8 ),
						URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
		}
		return result;
	}
	
	static String search( String name )
	{
		StringBuilder json = new StringBuilder( "[" );
		for ( City city : cities )
		{
			if ( city.name.toLowerCase().contains( name.toLowerCase() ) )
			{
				if ( json.length() > 1 )
					json.append( ',' );
				json.append( "{\"id\":\"" ).append( city.id ).append( "\",\"name\":\"" ).append( city.name ).append( "\"}" );
			}
		}
		return json.append( ']' ).toString();
	}
	
	/** By id when "city" is given, else the nearest city to lat/lon; null when none fits. */
	static City findCity( Map<String, String> query )
	{
		if ( query.containsKey( "city" ) )
		{
			for ( City city : cities )
				if ( city.id.equals( query.get( "city" ) ) )
					return city;
			return null;
		}
		if ( !query.containsKey( "lat" ) || !query.containsKey( "lon" ) )
			return null;
		
		double lat = Double.parseDouble( query.get( "lat" ) );
		double lon = Double.parseDouble( query.get( "lon" ) );
		City nearest = null;
		double best = Double.MAX_VALUE;
		for ( City city : cities )
		{
			// Equirectangular distance: good enough to pick the nearest city.
			double dx = ( city.lon - lon ) * Math.cos( Math.toRadians( ( city.lat + lat ) / 2 ) );
			double dy = city.lat - lat;
			double distance = dx * dx + dy * dy;
			if ( distance < best )
			{
				best = distance;
				nearest = city;
			}
		}
		return nearest;
	}
	
	/** The city's file with "provider" added at the top and a "date" opening each day. */
	static String weather( City city, int provider ) throws IOException
	{
		String text = new String( Files.readAllBytes( dataDir.resolve( city.id + ".json" ) ), StandardCharsets.UTF_8 ).trim();
		StringBuilder json = new StringBuilder( "{\"provider\":" + provider + "," );
		
		int daysAt = text.indexOf( "\"days\"" );
		int listAt = text.indexOf( '[', daysAt );
		json.append( text, 1, listAt + 1 );
		
		LocalDate date = LocalDate.now();
		int depth = 0;
		boolean inString = false;
		boolean listDone = false;
		for ( int i = listAt + 1; i < text.length(); ++i )
		{
			char c = text.charAt( i );
			json.append( c );
			if ( inString )
			{
				if ( c == '\\' )
					json.append( text.charAt( ++i ) );
				else if ( c == '"' )
					inString = false;
			}
			else if ( c == '"' )
				inString = true;
			else if ( c == '{' )
			{
				if ( depth == 0 && !listDone )
				{
					json.append( "\"date\":\"" ).append( date ).append( "\"," );
					date = date.plusDays( 1 );
				}
				++depth;
			}
			else if ( c == '}' )
				--depth;
			else if ( c == ']' && depth == 0 )
				listDone = true;
		}
		return json.toString();
	}
	
	static void send( HttpExchange exchange, int code, String body ) throws IOException
	{
		byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "application/json; charset=utf-8" );
		exchange.sendResponseHeaders( code, bytes.length );
		OutputStream out = exchange.getResponseBody();
		out.write( bytes );
		out.close();
	}
}
