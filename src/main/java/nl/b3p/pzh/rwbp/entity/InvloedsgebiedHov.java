/*
 * JPA entity for a named area with a legend value. Its MultiPolygon geometry is persisted through
 * the Hibernate Spatial geometry user type, and toString joins legend and name into one label.
 */
package nl.b3p.pzh.rwbp.entity;

import com.vividsolutions.jts.geom.MultiPolygon;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.Type;

/**
 * Invloedsgebied van het HOV met bijbehorende legenda waarde.
 */
@Entity
public class InvloedsgebiedHov {
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;    
    
    /**
     * The Hibernate Spatial user type maps the JTS MultiPolygon to and from the spatial database
     * column.
     */
    @Type(type = "org.hibernatespatial.GeometryUserType")
    private MultiPolygon theGeom;
    
    private String naam;
    
    private String legenda;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public MultiPolygon getTheGeom() {
        return theGeom;
    }

    public void setTheGeom(MultiPolygon theGeom) {
        this.theGeom = theGeom;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

    public String getLegenda() {
        return legenda;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }
    
    @Override
    public String toString() {
        // Legend "A" with name "B" gives "A - B". With only the name set it gives " - B", with a
        // leading separator. With neither set it gives the empty string.
        String result = "";
        if(getLegenda() != null) {
            result += getLegenda();
        }
        if(getNaam() != null) {
            result += " - " + getNaam();
        }
        return result;
    }              
 
}
