-- Tables (one per JPA entity; names and columns as Hibernate maps them)
create table provincie (id serial primary key, naam text);
create table regio (id serial primary key, naam text, provincieid integer references provincie);
create table gemeente (id serial primary key, naam text, provincieid integer references provincie);
create table accesslevel (id serial primary key, naam text);
create table factgroup (id serial primary key, naam text);
create table factsubgroup (id serial primary key, naam text, factgroupid integer references factgroup);
create table factsoort (id serial primary key, naam text, ingebruik boolean not null default true,
    factsubgroupid integer references factsubgroup);
create table periode (id serial primary key, jaar text);
create table extraveldsoort (id serial primary key, naam text);
create table voortgangsoort (id serial primary key, naam text);
create table voortgangstatus (id serial primary key, naam text);
create table woonmilieu (id serial primary key, naam text);
create table gebruikgegevens (id serial primary key, naam text);
create table ontwikkelaartype (id serial primary key, type text);
create table plantype (id serial primary key, type text);
create table statusplanologisch (id serial primary key, type text);
create table statusproject (id serial primary key, type text);
create table configurablevariable (id serial primary key, name text, type varchar(255));
create table provincievariable (id serial primary key, provincieid integer references provincie,
    variableid integer references configurablevariable, value text);
create table provincieservice (id serial primary key, provincieid integer references provincie);
create table gebruiker (id serial primary key, username text unique, fullname text, email text, phone text,
    passwordhash text, gemeenteid integer references gemeente, regioid integer references regio,
    provincieid integer references provincie, rijk boolean not null default false,
    beheerder boolean not null default false);
create table bouwplan (id serial primary key, naam text, gebruikerid integer references gebruiker,
    gemeenteid integer references gemeente, plaatsnaam text, referentienummer text, bestemmingsplannaam text,
    imronummer text, masterplan text, ontwikkelaartypeid integer references ontwikkelaartype,
    ontwikkelaar_namelijk text, plantypeid integer references plantype,
    statusplanologischid integer references statusplanologisch, statusprojectid integer references statusproject,
    knelpunten text, jaar_eerste_oplevering integer, jaar_laatste_oplevering integer, restcapaciteit integer,
    resterendesloop integer, gebruikgegevensid integer references gebruikgegevens,
    datumlaatstewijziging timestamp, aanmaakdatum timestamp, gebruikeractiontijd timestamp,
    prognose_start date, prognose_oplevering date, planidentificatie text, status_namelijk text,
    woonmilieu_namelijk text, woonmilieu_rosetta text, woonmilieuid integer references woonmilieu,
    the_geom geometry(Polygon, 28992));
create index bouwplan_the_geom_idx on bouwplan using gist (the_geom);
create table bouwplanopmerking (id serial primary key, gebruikerid integer references gebruiker,
    bouwplanid integer references bouwplan, opmerking text, accesslevelid integer references accesslevel);
create table bouwplanvariable (id serial primary key, bouwplan integer references bouwplan, year integer,
    gepland integer, gerealiseerd boolean, sloop integer,
    eengezinshuur1 integer, eengezinshuur2 integer, eengezinshuur3 integer, eengezinshuur4 integer,
    eengezinshuuronb integer, eengezinskoop1 integer, eengezinskoop2 integer, eengezinskoop3 integer,
    eengezinskoop4 integer, eengezinskooponb integer, eengezinsgerealiseerd boolean,
    meergezinshuur1 integer, meergezinshuur2 integer, meergezinshuur3 integer, meergezinshuur4 integer,
    meergezinshuuronb integer, meergezinskoop1 integer, meergezinskoop2 integer, meergezinskoop3 integer,
    meergezinskoop4 integer, meergezinskooponb integer, meergezinsgerealiseerd boolean,
    onbekendhuur1 integer, onbekendhuur2 integer, onbekendhuur3 integer, onbekendhuur4 integer,
    onbekendhuuronb integer, onbekendkoop1 integer, onbekendkoop2 integer, onbekendkoop3 integer,
    onbekendkoop4 integer, onbekendkooponb integer, onbekendgerealiseerd boolean);
create table bouwplanvoortgang (id serial primary key, bouwplanid integer references bouwplan,
    voortgangsoortid integer references voortgangsoort, voortgangstatusid integer references voortgangstatus,
    toelichting text);
create table extraveld (id serial primary key, bouwplanid integer references bouwplan,
    extraveldsoortid integer references extraveldsoort, aantalgepland integer, aantalgerealiseerd integer,
    periodeid integer references periode);
create table factmetperiode (id serial primary key, bouwplanid integer references bouwplan,
    factsoortid integer references factsoort, periodeid integer references periode,
    planningaantal integer not null default 0, realisatieaantal integer not null default 0);
create table invloedsgebiedhov (id serial primary key, thegeom geometry(MultiPolygon, 28992), naam text, legenda text);

-- Lookup rows
insert into statusproject (id, type) values (1, 'Onbekend'), (2, 'Afgerond'), (3, 'Nazorg'),
    (4, 'Realisatie tot eerste woning'), (5, 'Voorbereiding'), (6, 'Ontwerp'), (7, 'Definitie'), (8, 'Initiatief'),
    (9, 'Start'), (10, 'Vervallen'), (11, 'Verwijderd'), (12, 'Realisatie tot laatste woning'), (13, 'Bouwvoorbereiding');
insert into statusplanologisch (id, type) values (1, 'Onbekend'), (2, 'Onherroepelijk'),
    (3, 'Onherroepelijk nog uit te werken'), (4, 'Vastgesteld'), (5, 'In voorbereiding'), (6, 'Visie'), (7, 'Optie');
insert into plantype (id, type) values (1, 'Uitleg'), (2, 'Herstructurering'), (3, 'Transformatie'),
    (6, 'Verdichting'), (99, 'Onbekend');
insert into ontwikkelaartype (id, type) values (1, 'Onbekend'), (2, 'Gemeente'), (3, 'Woningbouwcorporatie'),
    (4, 'Projectontwikkelaar'), (5, 'Particulier'), (6, 'Meerdere'), (7, 'Anders');
insert into gebruikgegevens (id, naam) values (1, 'Openbaar'), (2, 'Afgeschermd'), (3, 'Onbekend');
insert into woonmilieu (id, naam) values (1, 'Onbekend'), (2, 'Centrum-stedelijk'), (3, 'Buiten centrum'),
    (4, 'Groen-stedelijk'), (5, 'Dorps'), (6, 'Landelijk'), (7, 'Anders');
insert into voortgangsoort (id, naam) values (1, 'Knelpunten');
insert into voortgangstatus (id, naam) values (1, 'Geen knelpunten'), (2, 'Knelpunten voorzien'),
    (3, 'Knelpunten'), (5, 'Onbekend');
insert into accesslevel (id, naam) values (1, 'Prive'), (2, 'Openbaar');
insert into factgroup (id, naam) values (3, 'Huur'), (4, 'Koop'), (5, 'Eigendom onbekend');
insert into factsubgroup (naam, factgroupid)
    select s.naam, g.id from factgroup g cross join (values (1, 'Eengezin'), (2, 'Meergezin'), (3, 'Onbekend')) s (nr, naam)
    order by g.id, s.nr;
insert into factsoort (naam, factsubgroupid)
    select p.naam, s.id from factsubgroup s cross join (values (1, 'Markt 1'), (2, 'Markt 2'), (3, 'Onbekend'),
        (4, 'Sociaal 1'), (5, 'Sociaal 2'), (6, 'Sociaal 3'), (7, 'Sociaal 4')) p (nr, naam)
    order by s.id, p.nr;
insert into factsoort (naam) values ('Sloop');
insert into periode (id, jaar) select j - 2009, j::text from generate_series(2010, 2030) j;

-- Seed rows
insert into provincie (id, naam) values (1, 'Zuid-Holland'), (2, 'Utrecht');
insert into regio (id, naam, provincieid) values (1, 'Haaglanden', 1);
insert into gemeente (id, naam, provincieid) values (1, 'Delft', 1), (2, 'Den Haag', 1), (3, 'Rijswijk', 1), (4, 'Utrecht', 2);
insert into configurablevariable (id, name, type) values (1, 'mailadress', 'GENERAL'), (2, 'aboutlink', 'GENERAL'),
    (3, 'helplink', 'GENERAL');
insert into provincievariable (id, provincieid, variableid, value) values (1, 1, 1, 'info@example.org'),
    (2, 1, 2, 'http://localhost:8080/rwbp/about.html'), (3, 1, 3, 'http://localhost:8080/rwbp/help.html');
insert into gebruiker (id, username, fullname, email, beheerder, passwordhash)
    values (1, 'beheerder', 'Beheerder', 'beheerder@localhost', true, md5('welkom01'));

do $$ declare t text; begin
    for t in select table_name from information_schema.columns
            where table_schema = 'public' and column_name = 'id' and column_default like 'nextval%' loop
        execute format('select setval(pg_get_serial_sequence(%L, ''id''), coalesce(max(id), 0) + 1, false) from %I', t, t);
    end loop;
end $$;
